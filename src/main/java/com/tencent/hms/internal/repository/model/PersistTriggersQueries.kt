package com.tencent.hms.internal.repository.model

import com.squareup.sqldelight.Transacter

/**
 * Declares no members of its own; everything it offers comes from Transacter.
 */
interface PersistTriggersQueries : Transacter
