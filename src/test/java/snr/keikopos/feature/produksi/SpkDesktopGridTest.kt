/*
 * Tests SpkDesktopGrid through a Compose test rule, together with the database services it uses.
 * Before each test two rekanan rows are written through DatabaseHelper.koneksi, and the first use
 * of that connection runs schema.sql. The tests cover the rendered values, how many action buttons
 * appear for the sample rows, the empty-list message, and hiding a column. The hidden-column test
 * checks that the change is stored under the app_setting key "desktop_grid_layout_spk" and still
 * applies after the grid is rebuilt.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity

class SpkDesktopGridTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * Each handler appends "label noSpk" here, so a test can check exactly which action was fired.
     */
    private val klik = mutableListOf<String>()
    private val openInHouse = ProductionOrderEntity("1", "SPK-001", "KAOS-01", "INHOUSE", "OPEN", qtyRencana = 100.0)
    private val titipTerkirim = ProductionOrderEntity(
        "3", "SPK-003", "KEMEJA-01", "TITIP", "IN_PROGRESS", qtyRencana = 300.0, qtySelesai = 150.0,
        feeRekanan = 1500000.0, rekananId = "RK01", tglKirim = "2026-12-03 10:30:00"
    )

    /**
     * One prepared statement is reused for both rows; the parameters are reset before each
     * executeUpdate.
     */
    @Before
    fun simpanRekanan() = DatabaseHelper.koneksi.prepareStatement("INSERT OR REPLACE INTO rekanan VALUES (?, ?)").use { ps ->
        listOf("RK01" to "CV Maju Jahit", "RK02" to "UD Sinar Konveksi").forEach { (id, nama) ->
            ps.setString(1, id)
            ps.setString(2, nama)
            ps.executeUpdate()
        }
    }

    @Test
    fun rekananDanPengaturanDariDatabase() {
        // The map is read from the rekanan table, so it depends on the rows inserted before the
        // test.
        assertEquals(mapOf("RK01" to "CV Maju Jahit", "RK02" to "UD Sinar Konveksi"), DatabaseHelper.sumberDataProduksi.namaRekananPerId())
        val pengaturan = AppSettingService()
        assertNull(pengaturan.getItem("uji_kunci"))
        pengaturan.setItem("uji_kunci", "satu")
        // The second setItem replaces "satu", so getItem then returns "dua".
        pengaturan.setItem("uji_kunci", "dua")
        assertEquals("dua", pengaturan.getItem("uji_kunci"))
    }

    /**
     * kunci is read inside key(), so changing its value disposes and recreates the grid subtree,
     * discarding any state remembered inside it.
     */
    private fun tampilkan(daftar: List<ProductionOrderEntity>, kunci: () -> Int = { 0 }) = rule.setContent {
        val catat = { aksi: String -> { spk: ProductionOrderEntity -> klik += "$aksi ${spk.noSpk}"; Unit } }
        MaterialTheme {
            key(kunci()) {
                SpkDesktopGrid(
                    daftar, onEdit = catat("Ubah"), onBahan = catat("Bahan"), onMulai = catat("Mulai"), onOverhead = catat("Overhead"),
                    onSelesai = catat("Selesai"), onBatal = catat("Batal"), onKirim = catat("Kirim"), onTerima = catat("Terima"),
                    onBayar = catat("Bayar"), onTutup = catat("Tutup"), onCetak = catat("Cetak"), onRetur = catat("Retur")
                )
            }
        }
    }

    /**
     * Only nodes with the Button role and this exact text are matched, so a header or cell with
     * the same text is not counted.
     */
    private fun tombol(label: String) = rule.onAllNodes(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))

    @Test
    fun gridMenampilkanNilaiDanAksiSesuaiStatusDanTipe() {
        tampilkan(listOf(openInHouse, titipTerkirim))
        // "CV Maju Jahit" comes from rekananId RK01 looked up in the database; the fee and
        // tglKirim appear in their formatted forms.
        listOf("SPK-003", "CV Maju Jahit", "1.500.000", "03/12/2026 10:30").forEach { rule.onNodeWithText(it).assertExists() }
        // These counts span both rows together.
        tombol("Mulai").assertCountEquals(1)
        tombol("Selesai").assertCountEquals(0)
        tombol("Kirim").assertCountEquals(1)
        tombol("Cetak").assertCountEquals(1)
        // Clicking Terima must record only "Terima SPK-003" and fire no other handler.
        tombol("Terima").onFirst().performClick()
        assertEquals(listOf("Terima SPK-003"), klik)
    }

    @Test
    fun daftarKosongMenampilkanPesan() {
        tampilkan(emptyList())
        rule.onNodeWithText("Belum ada SPK").assertExists()
    }

    @Test
    fun kolomDisembunyikanTersimpanUntukGridBerikutnya() {
        // kunci is held in mutableStateOf so that setting it later triggers recomposition.
        var kunci by mutableStateOf(0)
        tampilkan(listOf(openInHouse)) { kunci }
        rule.onNodeWithText("KAOS-01").assertExists()
        rule.onNodeWithContentDescription("Kolom").performClick()
        // The index depends on the order of checkboxes in the open column menu.
        rule.onAllNodes(isToggleable())[3].performClick() // Kode Produk
        rule.waitForIdle()
        // The stored entry has the form key:weight:flag, so "kodeProduk:1.3:0" means weight 1.3,
        // hidden.
        assertTrue(AppSettingService().getItem("desktop_grid_layout_spk")!!.contains("kodeProduk:1.3:0"))
        // The new kunci recreates the grid, which must read the hidden column back from the
        // settings.
        kunci = 1
        rule.onNodeWithText("SPK-001").assertExists()
        rule.onNodeWithText("KAOS-01").assertDoesNotExist()
    }
}
