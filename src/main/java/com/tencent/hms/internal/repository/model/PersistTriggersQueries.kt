package com.tencent.hms.internal.repository.model

import com.b.b.e_2

/**
 * Declares no members of its own; everything it offers comes from e_2.
 */
interface PersistTriggersQueries : e_2
