/*
 * Unit tests with exact values for the number and date formatters and for the production
 * calculations sisaJasaSpk, hitungAlokasiTerimaTitip and hitungKoreksiPenutupTitip.
 */
package snr.keikopos.feature.produksi

import org.junit.Assert.assertEquals
import org.junit.Test
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatNumber

class HitungTest {
    @Test
    fun formatAngkaDanTanggal() {
        assertEquals("1.250.000", formatNumber(1250000.0))
        assertEquals("12,5", formatNumber(12.5))
        assertEquals("01/12/2026 14:05", formatDateTimeString("2026-12-01 14:05:00"))
        assertEquals("01/12/2026 14:05", formatDateTimeString("2026-12-01T14:05:00"))
        assertEquals("01/12/2026", formatDateTimeString("2026-12-01"))
        // Text that does not parse as a date is returned unchanged.
        assertEquals("kemarin", formatDateTimeString("kemarin"))
    }

    @Test
    fun sisaJasaFeeDikurangiBayarDanKlaimMinimalNol() {
        // 1,500,000 − 500,000 − 25,000 = 975,000.
        assertEquals(975000.0, sisaJasaSpk(ProductionOrderEntity(feeRekanan = 1500000.0, jasaDibayar = 500000.0, klaimRekanan = 25000.0)), 0.0)
        // 100 − 90 − 20 = −10, which becomes 0.0.
        assertEquals(0.0, sisaJasaSpk(ProductionOrderEntity(feeRekanan = 100.0, jasaDibayar = 90.0, klaimRekanan = 20.0)), 0.0)
    }

    /**
     * Each case compares all three fields at once through AlokasiTerimaTitip's data-class
     * equality. The first expects 300 and 150, which are 30% of 1000 and 500. The second expects
     * 100 = 1000 − 900 and 50 = 500 − 450. The third expects 700 = 1000 − 300 and 350 = 500 − 150.
     */
    @Test
    fun alokasiTerimaTitip() {
        // 30 dari 100 rencana: porsi 30%.
        assertEquals(AlokasiTerimaTitip(300.0, 150.0, 3000.0), hitungAlokasiTerimaTitip(1000.0, 500.0, 0.0, 0.0, 30.0, 100.0, 100.0, false))
        // Dibatasi sisa yang belum teralokasi; hasil komersial minimal 0.
        assertEquals(AlokasiTerimaTitip(100.0, 50.0, 0.0), hitungAlokasiTerimaTitip(1000.0, 500.0, 900.0, 450.0, 30.0, 100.0, -10.0, false))
        // Tutup SPK melepas seluruh sisa.
        assertEquals(AlokasiTerimaTitip(700.0, 350.0, 500.0), hitungAlokasiTerimaTitip(1000.0, 500.0, 300.0, 150.0, 5.0, 100.0, 100.0, true))
        // Rencana 0: tak ada alokasi, hasil komersial tetap.
        assertEquals(AlokasiTerimaTitip(0.0, 0.0, 1000.0), hitungAlokasiTerimaTitip(1000.0, 500.0, 0.0, 0.0, 10.0, 0.0, 100.0, false))
    }

    @Test
    fun koreksiPenutupTitipMinimalNol() {
        // The expected 0.0 shows the second value held at zero.
        assertEquals(700.0 to 0.0, hitungKoreksiPenutupTitip(1000.0, 300.0, 500.0, 600.0))
    }
}
