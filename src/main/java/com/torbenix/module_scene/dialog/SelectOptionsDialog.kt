package com.torbenix.module_scene.dialog

/** The scene screens' option picker is the shared one in package layout. */
typealias SelectOptionsDialog = layout.SelectOptionsDialog
