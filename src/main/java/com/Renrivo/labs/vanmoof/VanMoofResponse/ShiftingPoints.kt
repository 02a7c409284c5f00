package com.renrivo.labs.vanmoof.VanMoofResponse

/** The e-shifter's shift points, in the byte order of the bike's characteristic. */
data class ShiftingPoints(
    val upTwo: Byte,
    val upThree: Byte,
    val upFour: Byte,
    val downOne: Byte,
    val downTwo: Byte,
    val downThree: Byte
)
