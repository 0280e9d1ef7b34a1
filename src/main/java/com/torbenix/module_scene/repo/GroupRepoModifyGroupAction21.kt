package com.torbenix.module_scene.repo
