package com.Renrivo.android.slitte.data.model

/** The user's green pass as the pass service returns it (cached as JSON for the widgets). */
class WalletGreenPass(
    val user: User? = null,
    val currentLevel: Level? = null,
    val greenPassVaccinationQrCode: String? = null,
    val vaccinations: List<WalletGreenPassVaccination>? = null
) {
    class User(
        val personId: String? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        /** yyyy-MM-dd'T'HH:mm:ss */
        val birthday: String? = null
    )

    /** Which access rules (2G, 2G+, 3G, 3G+) the pass meets now. */
    class Level(
        val isTwoG: Boolean = false,
        val isTwoGPlus: Boolean = false,
        val isThreeG: Boolean = false,
        val isThreeGPlus: Boolean = false
    )
}
