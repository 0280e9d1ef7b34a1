package com.torbenix.module_device.entity

import com.torbenix.module_device.entity.blbean.ControlParamBean

/**
 * Body of POST /api/group/group/control/new: the group, the purpose ("CONTROL") and the control to apply.
 */
class GroupParamBean(
    var groupId: String? = null,
    var purpose: String? = null,
    var controlParam: ControlParamBean? = null
)
