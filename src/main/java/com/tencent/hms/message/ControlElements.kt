/*
 * Converts protocol system-alert payloads into the public HMSAlertControl subclasses, one branch
 * per AlertData variant. Every embedded member record goes through the private toHmsUser helper,
 * and the same serializer is handed down unchanged to HMSMemberInfo.fromNet and
 * HMSSession.fromNet.
 */
package com.tencent.hms.message

import com.tencent.hms.HMSSerializer
import com.tencent.hms.internal.protocol.ControlElement
import com.tencent.hms.profile.HMSMemberInfo
import com.tencent.hms.session.HMSSession

/**
 * The when has no else branch, so every AlertData subtype must have a case here or compilation
 * fails. Required fields are unwrapped with !!, so a missing one throws NullPointerException.
 */
internal fun convertSystemAlert(data: ControlElement.SystemAlertElement.AlertData, serializer: HMSSerializer): HMSAlertControl = when (data) {
  is ControlElement.SystemAlertElement.AlertData.JoinSession -> {
    // Only the inviter may be absent and stays null; an empty joinUsers list yields an empty list.
    val inviter = data.joinSession.inviter?.toHmsUser(serializer)
    val joinUsers = data.joinSession.joinUsers.map { it.toHmsUser(serializer) }
    HMSAlertJoinSession(inviter, joinUsers)
  }
  is ControlElement.SystemAlertElement.AlertData.ExitSession -> {
    HMSAlertExitSession(data.exitSession.exitUser!!.toHmsUser(serializer))
  }
  is ControlElement.SystemAlertElement.AlertData.BecomeOwner -> {
    HMSAlertTransferSessionOwner(
        oldOwner = data.becomeOwner.oldOwner!!.toHmsUser(serializer),
        newOwner = data.becomeOwner.newOwner!!.toHmsUser(serializer)
    )
  }
  is ControlElement.SystemAlertElement.AlertData.PermissionChange -> {
    HMSAlertRoleChange(
        executor = data.permissionChange.executor!!.toHmsUser(serializer),
        changedUser = data.permissionChange.user!!.toHmsUser(serializer)
    )
  }
  is ControlElement.SystemAlertElement.AlertData.BannedChange -> {
    // A missing ban duration is reported as 0 instead of throwing.
    HMSAlertBannedChange(
        executor = data.bannedChange.executor!!.toHmsUser(serializer),
        changedUser = data.bannedChange.user!!.toHmsUser(serializer),
        duringTimeOfBan = data.bannedChange.durationTimestampOfBan ?: 0
    )
  }
  is ControlElement.SystemAlertElement.AlertData.DestroySession -> {
    HMSAlertDestroySession(data.destroySession.executor!!.toHmsUser(serializer))
  }
  is ControlElement.SystemAlertElement.AlertData.DeleteFromSession -> {
    HMSAlertDeleteFromSession(
        executor = data.deleteFromSession.executor!!.toHmsUser(serializer),
        deletedUsers = data.deleteFromSession.users.map { it.toHmsUser(serializer) }
    )
  }
  is ControlElement.SystemAlertElement.AlertData.SessionInfoChange -> {
    // Both the session snapshot and its flag are required; the flag is mapped through
    // ChangedSessionField.fromProto.
    HMSAlertSessionInfoChange(
        executor = data.sessionInfoChange.executor!!.toHmsUser(serializer),
        updatedSession = HMSSession.fromNet(data.sessionInfoChange.session!!, serializer),
        updatedField = HMSAlertSessionInfoChange.ChangedSessionField.fromProto(
          data.sessionInfoChange.flag!!
        )
    )
  }
}

/**
 * Each member record must carry user; userInSession is passed through as the session argument
 * without a null check.
 */
private fun ControlElement.MemberInfo.toHmsUser(serializer: HMSSerializer): HMSMemberInfo =
    HMSMemberInfo.fromNet(user = user!!, session = userInSession, serializer = serializer)
