package com.renrivo.utilities.helper

import android.os.Build

/** The name of the device's Android release (its dessert name), from its API level. */
fun getAndroidVersionCode(sdk: Int = Build.VERSION.SDK_INT): String = when (sdk) {
    in 0..20 -> "KitKat or older"
    21, 22 -> "Lollipop"
    23 -> "Marshmallow"
    24, 25 -> "Nougat"
    26, 27 -> "Oreo"
    28 -> "Pie"
    29 -> "Q"
    30 -> "R"
    31, 32 -> "S"
    33 -> "Tiramisu"
    34 -> "UpsideDownCake"
    35 -> "VanillaIceCream"
    else -> "API $sdk"
}
