package com.torbenix.service_device.deviceaction

/** State of a card power switch (Device.actions): card in/out and the power-off delay. */
class CardPowerOnAction(
    var cardState: String = "",
    var laterTime: String = "",
)
