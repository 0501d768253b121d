/*
 * Shows production orders (SPK) in a sortable desktop grid and sends each row's button clicks up
 * to the caller through lambdas. SpkDesktopGrid builds a DataGridState once, from the column list
 * in kolomSpk and the value lookup in nilaiSpk. It then hands cell drawing to SelSpk and per-row
 * buttons to MenuAksiSpk. SelSpk calls nilaiSpk again, so grid values and drawn cells come from
 * the same key-to-value mapping. A partner id-to-name map is loaded once and read both by the
 * value lookup and by the cells. The column layout is restored from settings when the state is
 * created and written back whenever its encoded form changes.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.AssignmentReturn
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.formatNumber
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.desktop.DesktopSelAngka
import snr.keikopos.theme.statusRona

/**
 * Grid SPK desktop pakai [DesktopDataGrid]; tata letak kolom (urutan/lebar/pilihan) tersimpan
 * di AppSettingService. Kolom memuat Status, Tipe, kode produk, qty rencana/selesai, rekanan,
 * biaya produksi, dan SISA JASA (feeRekanan − jasaDibayar − klaimRekanan) — hutang ke rekanan
 * yang masih harus dilunasi. Tiap baris punya menu aksi sesuai status + tipe.
 *
 * Semua aksi diteruskan lewat lambda ke induk — grid ini murni presentasi + forward klik.
 * Kolom "Rencana" = qtyRencana, "Selesai" = qtySelesai.
 */
@Composable
fun SpkDesktopGrid(
    daftar: List<ProductionOrderEntity>,
    modifier: Modifier = Modifier,
    onEdit: (ProductionOrderEntity) -> Unit,
    onBahan: (ProductionOrderEntity) -> Unit,
    onMulai: (ProductionOrderEntity) -> Unit,
    onOverhead: (ProductionOrderEntity) -> Unit,
    onSelesai: (ProductionOrderEntity) -> Unit,
    onBatal: (ProductionOrderEntity) -> Unit,
    onKirim: (ProductionOrderEntity) -> Unit,
    onTerima: (ProductionOrderEntity) -> Unit,
    onBayar: (ProductionOrderEntity) -> Unit,
    onTutup: (ProductionOrderEntity) -> Unit,
    onCetak: (ProductionOrderEntity) -> Unit,
    onRetur: (ProductionOrderEntity) -> Unit
) {
    // Remembered so the same settings service is used across recompositions, both to restore and
    // to save the layout.
    val pengaturan = remember { AppSettingService() }
    // Settings key used for both restoring and saving the layout; changing it means any previously
    // saved layout is no longer found.
    val kunciLayout = "desktop_grid_layout_spk"
    // id rekanan -> nama, untuk kolom Rekanan yang terbaca (bukan id). Sekali dirakit.
    val petaRekanan = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Keyed on Unit, so the lookup runs once per entry into composition. Any throwable leaves an
    // empty map, and the Rekanan column then shows the raw rekananId instead of a name.
    LaunchedEffect(Unit) {
        petaRekanan.value = try { DatabaseHelper.sumberDataProduksi.namaRekananPerId() } catch (_: Throwable) { emptyMap() }
    }

    // Built once per composition, so later changes to columns or lambdas need a new composition to
    // apply. Rows are keyed by id, or by noSpk when id is blank. The valueOf lambda reads
    // petaRekanan.value at call time, so names loaded after the state was created still appear.
    // The saved layout is applied before the grid first uses this state.
    val gridState = remember {
        DataGridState<ProductionOrderEntity>(
            columns = kolomSpk(),
            keyOf = { it.id.ifBlank { it.noSpk } },
            valueOf = { item, key -> nilaiSpk(item, key, petaRekanan.value) }
        ).also { st ->
            st.applyTataLetak(pengaturan.getItem(kunciLayout))
        }
    }
    // Simpan layout tiap kali berubah (urutan / lebar / pilihan kolom).
    val layout = gridState.encodeTataLetak()
    // Keyed on the encoded layout string, so this relaunches whenever order, width or column
    // choice changes, including at first composition. A write failure is swallowed, so the grid
    // keeps working even without persistence.
    LaunchedEffect(layout) { try { pengaturan.setItem(kunciLayout, layout) } catch (_: Throwable) {} }

    // Rows are passed straight through from the caller. The cell lambda passes the current partner
    // map on each draw, and each action menu receives only its own row item.
    DesktopDataGrid(
        state = gridState,
        rows = daftar,
        modifier = modifier,
        sortable = true,
        rightColumns = listOf("qtyRencana", "qtySelesai"),
        emptyTitle = "Belum ada SPK",
        emptyHint = "SPK yang dibuat akan muncul di sini, lengkap dengan status & biayanya.",
        rowActions = { item ->
            MenuAksiSpk(item, onEdit, onBahan, onMulai, onOverhead, onSelesai, onBatal, onKirim, onTerima, onBayar, onTutup, onCetak, onRetur)
        },
        cell = { item, col -> SelSpk(item, col, petaRekanan.value) }
    )
}

/** Sisa jasa yang masih harus dibayar ke rekanan: hutang jasa (fee) − yang sudah dibayar −
 *  nilai klaim/retur yang ditanggung rekanan, minimal 0. Dipakai kolom Sisa Jasa & menu aksi. */
fun sisaJasaSpk(item: ProductionOrderEntity): Double =
    (item.feeRekanan - item.jasaDibayar - item.klaimRekanan).coerceAtLeast(0.0)

/**
 * List order is the default column order. The status and tipe columns are marked toggleable =
 * false. Five columns start hidden: hppBahan, feeRekanan, biayaProduksi, tanggal and user. Each
 * key here must match a branch in nilaiSpk; otherwise that column gets an empty value.
 */
private fun kolomSpk(): List<DataGridColumn> = listOf(
    DataGridColumn(key = "status", title = "Status", widthWeight = 0.9f, align = DataGridAlign.TENGAH, type = DataGridTipe.BADGE, toggleable = false),
    DataGridColumn(key = "noSpk", title = "No. SPK", widthWeight = 1.3f, type = DataGridTipe.TEKS),
    DataGridColumn(key = "tipe", title = "Tipe", widthWeight = 0.8f, align = DataGridAlign.TENGAH, toggleable = false),
    DataGridColumn(key = "kodeProduk", title = "Kode Produk", widthWeight = 1.3f),
    DataGridColumn(key = "qtyRencana", title = "Rencana", widthWeight = 0.9f, align = DataGridAlign.AKHIR, type = DataGridTipe.ANGKA),
    DataGridColumn(key = "qtySelesai", title = "Selesai", widthWeight = 0.9f, align = DataGridAlign.AKHIR, type = DataGridTipe.ANGKA),
    DataGridColumn(key = "rekanan", title = "Rekanan", widthWeight = 1.4f),
    DataGridColumn(key = "tglKirim", title = "Tgl Kirim", widthWeight = 1.1f, type = DataGridTipe.TANGGAL),
    DataGridColumn(key = "hppBahan", title = "HPP Bahan", widthWeight = 1.0f, defaultVisible = false, align = DataGridAlign.AKHIR, type = DataGridTipe.ANGKA),
    DataGridColumn(key = "feeRekanan", title = "Fee Rekanan", widthWeight = 1.0f, defaultVisible = false, align = DataGridAlign.AKHIR, type = DataGridTipe.ANGKA),
    DataGridColumn(key = "sisaJasa", title = "Sisa Jasa", widthWeight = 1.0f, align = DataGridAlign.AKHIR, type = DataGridTipe.ANGKA),
    DataGridColumn(key = "biayaProduksi", title = "Biaya Produksi", widthWeight = 1.0f, defaultVisible = false, align = DataGridAlign.AKHIR, type = DataGridTipe.ANGKA),
    DataGridColumn(key = "tanggal", title = "Dibuat", widthWeight = 1.0f, defaultVisible = false, type = DataGridTipe.TANGGAL),
    DataGridColumn(key = "user", title = "Oleh", widthWeight = 0.9f, defaultVisible = false),
)

/**
 * Numeric columns return both formatted text and the raw number. Text columns return text only,
 * with null fields turned into an empty string, and an unknown key yields empty text. For rekanan:
 * an id found in the map shows its name, an unmapped id such as "R1" shows "R1", and a null id
 * shows "". For sisaJasa, fee 500000, paid 300000 and claim 250000 gives −50000, which is clamped
 * to 0.
 */
private fun nilaiSpk(item: ProductionOrderEntity, key: String, petaRekanan: Map<String, String>): DataGridNilai = when (key) {
    "noSpk" -> DataGridNilai(item.noSpk)
    "kodeProduk" -> DataGridNilai(item.kodeProduk)
    "qtyRencana" -> DataGridNilai(formatNumber(item.qtyRencana), item.qtyRencana)
    "qtySelesai" -> DataGridNilai(formatNumber(item.qtySelesai), item.qtySelesai)
    "tipe" -> DataGridNilai(if (item.tipeProduksi == "TITIP") "TITIP" else "IN-HOUSE")
    "rekanan" -> DataGridNilai(item.rekananId?.let { petaRekanan[it] ?: it } ?: "")
    "tglKirim" -> DataGridNilai(item.tglKirim ?: "")
    "status" -> DataGridNilai(item.status)
    "hppBahan" -> DataGridNilai(formatNumber(item.hppBahan), item.hppBahan)
    "feeRekanan" -> DataGridNilai(formatNumber(item.feeRekanan), item.feeRekanan)
    "biayaProduksi" -> DataGridNilai(formatNumber(item.biayaProduksi), item.biayaProduksi)
    "sisaJasa" -> DataGridNilai(formatNumber(sisaJasaSpk(item)), sisaJasaSpk(item))
    "tanggal" -> DataGridNilai(item.tanggal ?: "")
    "user" -> DataGridNilai(item.userId ?: "")
    else -> DataGridNilai("")
}

/**
 * Picks a widget per column key. Status and tipe draw badges, and noSpk, rekanan, kodeProduk and
 * the two date columns draw text. Every other key, including user, falls to DesktopSelAngka, with
 * blank text shown as a dash.
 */
@Composable
private fun SelSpk(item: ProductionOrderEntity, col: DataGridColumn, petaRekanan: Map<String, String>) {
    // Computed up front for every branch, although the status and tipe branches read the item
    // directly instead of this value.
    val nilai = nilaiSpk(item, col.key, petaRekanan)
    when (col.key) {
        "status" -> {
            // Badge colours come from statusRona for the status string. Any status other than the
            // four listed still gets a badge, but with the generic tooltip.
            val rona = statusRona(item.status)
            BadgeBox(
                item.status,
                rona.ink,
                tooltip = when (item.status) {
                    "OPEN" -> "Baru dibuat, belum dikerjakan. Untuk SPK titip, bahan boleh diisi sejak status ini."
                    "IN_PROGRESS" -> "Sedang dikerjakan / barang sedang di rekanan."
                    "COMPLETED" -> "Selesai — semua hasil sudah diterima dan SPK sudah ditutup."
                    "CANCELLED" -> "Dibatalkan — bahan/roll sudah dikembalikan ke gudang."
                    else -> "Status SPK."
                },
                rona = rona
            )
        }
        "tipe" -> if (item.tipeProduksi == "TITIP") {
            // Only tipeProduksi exactly "TITIP" gets a badge. Any other value, including null or
            // lowercase, falls to the dash, while nilaiSpk labels those same rows IN-HOUSE.
            BadgeBox(
                "TITIP",
                MaterialTheme.colorScheme.tertiary,
                tooltip = "Produksi dititipkan ke rekanan (maklon) — bahan keluar memakai Nota Titip."
            )
        } else {
            // In-house rows show a plain muted dash here instead of the IN-HOUSE text that the
            // grid value holds.
            Text("—", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = DesktopMetrics.fsGrid)
        }
        "noSpk" -> Text(nilai.teks, color = MaterialTheme.colorScheme.primary, fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.SemiBold)
        "rekanan" -> Text(
            nilai.teks.ifBlank { "—" },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = DesktopMetrics.fsGrid,
            maxLines = 1
        )
        // Kode produk ditampilkan satu baris.
        "kodeProduk" -> Text(
            nilai.teks.ifBlank { "—" },
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = DesktopMetrics.fsGrid,
            maxLines = 1
        )
        // Tgl Kirim + Dibuat: tanggal mentah ditampilkan dlm format terpusat.
        "tanggal", "tglKirim" -> Text(
            if (nilai.teks.isBlank()) "—" else formatDateTimeString(nilai.teks),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = DesktopMetrics.fsGrid,
            maxLines = 1
        )
        else -> DesktopSelAngka(
            nilai.teks.ifBlank { "—" },
            // "Selesai" = qty hasil; "Sisa Jasa" = uang yg belum dibayar, kalau > 0 diberi
            // warna peringatan (error) biar operator langsung nampak hutang ke rekanan.
            tegas = col.key == "qtySelesai",
            warna = when {
                // A missing number counts as 0, so only a strictly positive remainder turns red.
                // For example, a sisa of 0.0 stays in the muted colour.
                col.key == "sisaJasa" && (nilai.angka ?: 0.0) > 0.0 -> MaterialTheme.colorScheme.error
                // Completed quantity uses the normal text colour and is also drawn bold through
                // tegas, so it stands out from the muted numeric columns.
                col.key == "qtySelesai" -> MaterialTheme.colorScheme.onSurface
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
        )
    }
}

/** Menu aksi per SPK sesuai status (+tipe), tiap tombol dengan tooltip.
 *  Selesai hanya untuk SPK in-house; alur Nota Titip (Kirim/Terima/Cetak/Bayar/Tutup/Retur)
 *  hanya untuk SPK titip yang belum batal. */
@Composable
private fun MenuAksiSpk(
    item: ProductionOrderEntity,
    onEdit: (ProductionOrderEntity) -> Unit,
    onBahan: (ProductionOrderEntity) -> Unit,
    onMulai: (ProductionOrderEntity) -> Unit,
    onOverhead: (ProductionOrderEntity) -> Unit,
    onSelesai: (ProductionOrderEntity) -> Unit,
    onBatal: (ProductionOrderEntity) -> Unit,
    onKirim: (ProductionOrderEntity) -> Unit,
    onTerima: (ProductionOrderEntity) -> Unit,
    onBayar: (ProductionOrderEntity) -> Unit,
    onTutup: (ProductionOrderEntity) -> Unit,
    onCetak: (ProductionOrderEntity) -> Unit,
    onRetur: (ProductionOrderEntity) -> Unit
) {
    // A cancelled TITIP order counts as not titip. Its whole Nota Titip block is hidden, and the
    // titip check alone no longer suppresses Selesai for it.
    val titip = item.tipeProduksi == "TITIP" && item.status != "CANCELLED"
    // Any non-null, non-blank tglKirim counts as already sent, whatever its format.
    val sudahKirim = !item.tglKirim.isNullOrBlank()
    // Any positive completed quantity counts as having results; zero or negative does not.
    val adaHasil = item.qtySelesai > 0
    // Sisa jasa menentukan tooltip tombol Bayar.
    val sisaJasaAksi = sisaJasaSpk(item)
    // Buttons are laid out in fixed order: edit and materials, start, overhead and finish, the
    // Nota Titip flow, then cancel last.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Ubah & Bahan tersedia selama SPK OPEN atau IN_PROGRESS.
        if (item.status == "OPEN" || item.status == "IN_PROGRESS") {
            // Edit and materials share the same OPEN/IN_PROGRESS condition, so they always appear
            // or disappear together.
            CustomIconButton(Icons.Default.Edit, { onEdit(item) }, label = "Ubah", tint = MaterialTheme.colorScheme.tertiary, height = DesktopMetrics.ctlHSm, tooltip = "Ubah data SPK: produk, qty, keterangan, atau rekanan")
            CustomIconButton(Icons.Default.Inventory, { onBahan(item) }, label = "Bahan", tint = MaterialTheme.colorScheme.primary, height = DesktopMetrics.ctlHSm, tooltip = "Kelola bahan baku / roll untuk SPK ini")
        }
        // Start is offered only from OPEN, so an IN_PROGRESS order never shows it again.
        if (item.status == "OPEN") CustomIconButton(Icons.Default.PlayArrow, { onMulai(item) }, label = "Mulai", tint = MaterialTheme.colorScheme.tertiary, height = DesktopMetrics.ctlHSm, tooltip = "Mulai produksi SPK ini")
        if (item.status == "IN_PROGRESS") {
            // Overhead is offered for every IN_PROGRESS order, whether in-house or titip.
            CustomIconButton(Icons.Default.AttachMoney, { onOverhead(item) }, label = "Overhead", tint = MaterialTheme.colorScheme.tertiary, height = DesktopMetrics.ctlHSm, tooltip = "Kelola biaya overhead SPK ini")
            // Tombol Selesai tidak muncul untuk SPK titip.
            if (!titip) CustomIconButton(Icons.Default.CheckCircle, { onSelesai(item) }, label = "Selesai", tint = MaterialTheme.colorScheme.secondary, height = DesktopMetrics.ctlHSm, tooltip = "Tandai SPK ini selesai diproduksi")
        }
        // Alur titip (Nota Titip): Kirim selalu ada; Terima & Cetak setelah pernah kirim;
        // Bayar selama belum batal; Tutup & Retur setelah ada hasil dan SPK belum selesai.
        if (titip) {
            // Send shows for every non-cancelled titip order, including COMPLETED ones. Its
            // tooltip switches to a resend wording once tglKirim is set.
            CustomIconButton(Icons.AutoMirrored.Filled.Send, { onKirim(item) }, label = "Kirim", tint = MaterialTheme.colorScheme.tertiary, height = DesktopMetrics.ctlHSm, tooltip = if (sudahKirim) "Kirim ulang ke rekanan (catat nota titip tambahan)" else "Catat nota titip + pindahkan roll ke rekanan")
            if (sudahKirim) {
                // Receive and print appear together only after something has been sent, meaning
                // tglKirim is non-blank.
                CustomIconButton(Icons.Default.Download, { onTerima(item) }, label = "Terima", tint = MaterialTheme.colorScheme.secondary, height = DesktopMetrics.ctlHSm, tooltip = "Terima hasil dari rekanan (boleh bertahap)")
                CustomIconButton(Icons.Default.Print, { onCetak(item) }, label = "Cetak", tint = MaterialTheme.colorScheme.outline, height = DesktopMetrics.ctlHSm, tooltip = "Cetak Nota Titip / Surat Jalan")
            }
            // The Pay button stays visible even when nothing is owed; only its tooltip changes,
            // depending on whether sisaJasaSpk is above 0.
            if (item.status != "CANCELLED") {
                CustomIconButton(
                    Icons.Default.Payments,
                    { onBayar(item) },
                    label = "Bayar",
                    tint = MaterialTheme.colorScheme.primary,
                    height = DesktopMetrics.ctlHSm,
                    tooltip = if (sisaJasaAksi > 0.0) "Catat pembayaran ke rekanan (boleh bertahap)" else "Pelunasan jasa rekanan"
                )
            }
            // Both buttons need qtySelesai > 0 and a status other than COMPLETED. For example, a
            // titip order still OPEN with qtySelesai 5 shows them.
            if (adaHasil && item.status != "COMPLETED") {
                // Tutup SPK hanya muncul kalau sudah ada hasil diterima (qtySelesai > 0).
                CustomIconButton(
                    Icons.Default.CheckCircle,
                    { onTutup(item) },
                    label = "Tutup SPK",
                    tint = MaterialTheme.colorScheme.outline,
                    height = DesktopMetrics.ctlHSm,
                    tooltip = "Tutup SPK (rekanan berhenti sebelum rencana) — wajib lunas dulu"
                )
                // Klaim/retur (reject) yang ditanggung rekanan — memotong pelunasan jasa.
                CustomIconButton(Icons.AutoMirrored.Filled.AssignmentReturn, { onRetur(item) }, label = "Retur/Klaim", tint = MaterialTheme.colorScheme.error, height = DesktopMetrics.ctlHSm, tooltip = "Catat barang reject yang ditanggung rekanan — memotong pelunasan jasa")
            }
        }
        // Cancel appears only for OPEN or IN_PROGRESS, for both production types, and is always
        // the last button in the row.
        if (item.status == "OPEN" || item.status == "IN_PROGRESS") {
            CustomIconButton(Icons.Default.Cancel, { onBatal(item) }, label = "Batal", tint = MaterialTheme.colorScheme.error, height = DesktopMetrics.ctlHSm, tooltip = "Batalkan SPK ini (bahan/roll dikembalikan ke gudang)")
        }
    }
}
