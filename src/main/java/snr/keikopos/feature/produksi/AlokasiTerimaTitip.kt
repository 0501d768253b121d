package snr.keikopos.feature.produksi

/** Hasil [hitungAlokasiTerimaTitip] untuk satu tahap terima titip. */
data class AlokasiTerimaTitip(
    val nilaiSerah: Double,
    val hppKain: Double,
    val hasilKomersial: Double,
)
