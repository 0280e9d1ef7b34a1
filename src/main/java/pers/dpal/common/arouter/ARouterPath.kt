/*
 * Route and service path strings shared across modules for ARouter lookups. Each value must match
 * the path registered by its target exactly, or navigation and service lookup find nothing.
 */
package pers.dpal.common.arouter

/* __________________ARouter service path_______________________ */
const val USER_SERVICE="/user/service"
const val HOME_SERVICE="/home/service"
const val HOME_MANAGE="/home/manage"
const val GROUP_SERVICE="/group/service"
const val GROUP_INFORINFORMATION="/group/information"
const val DEVICE_SERVICE="/device/service"
const val DEVICE_ROOM_DEVICE="/device/room_device"
const val DEVICE_LOG="/device/log"
const val DEVICE_NEWLOG="/device/new/log"
const val SCENE_SERVICE="/scene/service"
const val SCENE_SELECT="/scene/select"
const val ROOM_SELECT="/room/select"
const val HOME_ADDRESS="/home/infor"
const val USER_MESSAGE="/user/message"
const val DEVICE_MUSIC_BG_SERVICE="/device/musicbg/service"

/**
 * Screen routes for launch, login and the main page, as opposed to the service paths above.
 */
const val APP_WELCOME = "/app/welcome"
const val USER_LOGIN = "/user/login"
const val APP_MAIN = "/app/main"

const val USER_TRANSFER = "/user/transferhome"
