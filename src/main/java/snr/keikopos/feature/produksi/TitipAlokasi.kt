package snr.keikopos.feature.produksi

/**
 * Alokasi nilai titip kain per tahap terima.
 *
 * Fungsi murni (tanpa Android) sehingga dapat diuji JVM.
 *
 * [AlokasiTerimaTitip.nilaiSerah] = alokasi nilai serah dari sisa yang belum teralokasi;
 * [AlokasiTerimaTitip.hppKain] = alokasi HPP kain dari sisa yang belum teralokasi;
 * [AlokasiTerimaTitip.hasilKomersial] = qty × harga kesepakatan (minimal 0).
 */
fun hitungAlokasiTerimaTitip(
    nilaiSerahTotal: Double,
    hppKainTotal: Double,
    nilaiSerahTeralokasi: Double,
    hppKainTeralokasi: Double,
    qtyTahap: Double,
    qtyRencana: Double,
    hargaKesepakatan: Double,
    tutupSpk: Boolean,
): AlokasiTerimaTitip {
    val hasilKomersial = (hargaKesepakatan * qtyTahap).coerceAtLeast(0.0)
    // If the amount is already over-allocated, this gives 0, never a negative remainder.
    val sisaSerah = (nilaiSerahTotal - nilaiSerahTeralokasi).coerceAtLeast(0.0)
    val sisaHpp = (hppKainTotal - hppKainTeralokasi).coerceAtLeast(0.0)
    if (tutupSpk) {
        // Saat SPK ditutup, seluruh sisa yang belum teralokasi dilepas.
        return AlokasiTerimaTitip(
            nilaiSerah = sisaSerah,
            hppKain = sisaHpp,
            hasilKomersial = hasilKomersial,
        )
    }
    // Guards the division. A zero plan or zero stage qty allocates nothing but still reports
    // hasilKomersial.
    if (qtyRencana <= 0.0 || qtyTahap <= 0.0) {
        return AlokasiTerimaTitip(0.0, 0.0, hasilKomersial)
    }
    // Share of the plan, capped at 1. For example, 30 of 100 planned with nilai serah 1,000 gives
    // 300. That amount is then cut to the unallocated remainder, so a stage never takes more than
    // what is left.
    val porsi = (qtyTahap / qtyRencana).coerceIn(0.0, 1.0)
    return AlokasiTerimaTitip(
        nilaiSerah = (nilaiSerahTotal * porsi).coerceAtMost(sisaSerah),
        hppKain = (hppKainTotal * porsi).coerceAtMost(sisaHpp),
        hasilKomersial = hasilKomersial,
    )
}

/** Sisa untuk koreksi penutup SPK titip (nilai serah, HPP kain), masing-masing minimal 0. */
fun hitungKoreksiPenutupTitip(
    nilaiSerahTotal: Double,
    nilaiSerahTeralokasi: Double,
    hppKainTotal: Double,
    hppKainTeralokasi: Double,
): Pair<Double, Double> =
    (nilaiSerahTotal - nilaiSerahTeralokasi).coerceAtLeast(0.0) to (hppKainTotal - hppKainTeralokasi).coerceAtLeast(0.0)
