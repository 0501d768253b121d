package snr.keikopos.db.entities

/**
 * Satu SPK (surat perintah kerja) produksi. [tipeProduksi] "TITIP" = dititipkan ke rekanan;
 * [status] OPEN / IN_PROGRESS / COMPLETED / CANCELLED. Tanggal disimpan mentah (teks).
 */
data class ProductionOrderEntity(
    val id: String = "",
    val noSpk: String = "",
    val kodeProduk: String = "",
    val tipeProduksi: String = "",
    val status: String = "OPEN",
    val qtyRencana: Double = 0.0,
    val qtySelesai: Double = 0.0,
    val hppBahan: Double = 0.0,
    val feeRekanan: Double = 0.0,
    val jasaDibayar: Double = 0.0,
    val klaimRekanan: Double = 0.0,
    val biayaProduksi: Double = 0.0,
    val rekananId: String? = null,
    val tglKirim: String? = null,
    val tanggal: String? = null,
    val userId: String? = null,
)
