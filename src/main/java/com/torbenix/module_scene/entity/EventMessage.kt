package com.torbenix.module_scene.entity

/**
 * EventBus event: group members were bound or unbound, so the group information list reloads.
 */
class EventMessage
