/*
 * Opens one desktop Compose window titled "SPK Produksi" that shows five sample SPK in
 * SpkDesktopGrid inside MaterialTheme and a Surface. Every row action only prints its label and
 * the SPK number to standard output, so nothing is saved or changed. Closing the window ends the
 * application through exitApplication.
 */
package snr.keikopos

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Window
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.feature.produksi.SpkDesktopGrid

/** Membuka jendela "SPK Produksi" berisi grid SPK; tiap aksi mencetak labelnya + noSpk. */
fun main() = application {
    // The samples cover both production types (INHOUSE and TITIP), every status named in
    // ProductionOrderEntity, and dates both with a time and date-only ("2026-11-20").
    val daftar = listOf(
        ProductionOrderEntity("1", "SPK-001", "KAOS-01", "INHOUSE", "OPEN", qtyRencana = 100.0, tanggal = "2026-12-01 09:00:00", userId = "admin"),
        ProductionOrderEntity("2", "SPK-002", "KAOS-02", "INHOUSE", "IN_PROGRESS", qtyRencana = 250.0, qtySelesai = 120.0, biayaProduksi = 1250000.0),
        ProductionOrderEntity(
            "3", "SPK-003", "KEMEJA-01", "TITIP", "IN_PROGRESS", qtyRencana = 300.0, qtySelesai = 150.0, feeRekanan = 1500000.0,
            jasaDibayar = 500000.0, klaimRekanan = 25000.0, rekananId = "RK01", tglKirim = "2026-12-03 10:30:00"
        ),
        ProductionOrderEntity(
            "4", "SPK-004", "CELANA-01", "TITIP", "COMPLETED", qtyRencana = 200.0, qtySelesai = 200.0, feeRekanan = 800000.0,
            jasaDibayar = 800000.0, rekananId = "RK02", tglKirim = "2026-11-20"
        ),
        ProductionOrderEntity("5", "SPK-005", "JAKET-01", "INHOUSE", "CANCELLED", qtyRencana = 50.0),
    )
    // cetak is curried: cetak("Bayar") returns a handler that prints "Bayar SPK-003" for the third
    // row. The twelve handlers are passed by position, so their order must match SpkDesktopGrid's
    // parameter order.
    val cetak = { aksi: String -> { spk: ProductionOrderEntity -> println("$aksi ${spk.noSpk}") } }
    // The action column in DesktopDataGrid is a fixed 800dp, so at 1900dp roughly 1100dp is left
    // for the weighted data columns.
    Window(::exitApplication, rememberWindowState(width = 1900.dp, height = 800.dp), title = "SPK Produksi") {
        MaterialTheme {
            Surface {
                SpkDesktopGrid(
                    daftar, Modifier.fillMaxSize(), cetak("Ubah"), cetak("Bahan"), cetak("Mulai"), cetak("Overhead"), cetak("Selesai"),
                    cetak("Batal"), cetak("Kirim"), cetak("Terima"), cetak("Bayar"), cetak("Tutup SPK"), cetak("Cetak"), cetak("Retur/Klaim")
                )
            }
        }
    }
}
