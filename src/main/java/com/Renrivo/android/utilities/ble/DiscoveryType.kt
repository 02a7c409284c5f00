package com.renrivo.android.utilities.ble

/** What happened to an Airdentify device in the last list update. */
enum class DiscoveryType { Discovered, SignalChanged, Lost }
