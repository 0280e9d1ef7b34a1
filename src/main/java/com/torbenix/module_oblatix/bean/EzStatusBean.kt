package com.torbenix.module_oblatix.bean

/** The payload of an EZVIZ setting call; no caller reads its fields. */
class EzStatusBean
