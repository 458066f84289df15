/*
 * Checks the TextWorker parsers on sample SMS strings. Each test feeds one parser matching,
 * missing and edge inputs and asserts the exact result, so any change to a matching rule or to a
 * no-match value ("", 0 or "0") fails here.
 */
package com.bridelio.avr;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** The parsers that every SMS job rests on, at their edges. */
public class TextWorkerTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own worker.
     */
    private final TextWorker worker = new TextWorker();

    @Test
    public void codeIsTheRightmostHashPairNearTheEnd() {
        assertEquals("##si_vk", worker.getCode("MSK000001234567 Ваш запрос выполнен##si_vk"));
        assertEquals("##0111", worker.getCode("а##b тут длинный текст##0111"));
        // A code at the start of a long text is not taken. This case and the short string below
        // give "0", not "".
        assertEquals("0", worker.getCode("##0111 и длинный текст после кода"));
        assertEquals("0", worker.getCode("short##01"));
    }

    @Test
    public void requestNumberIsSevenDigitsAfterMskAndFiveCharacters() {
        // Five characters follow MSK before the seven digits: here 00000, then 1234567.
        assertEquals(1234567, worker.getNumMsk("текст MSK000001234567 далее"));
        assertEquals(0, worker.getNumMsk("номера нет"));
        assertEquals(1234567, worker.getNumMsk("BTS_MOSKVA MSK000001234567"));
    }

    @Test(expected = NumberFormatException.class)
    public void requestNumberWithLettersThrows() {
        worker.getNumMsk("MSK00000ABCDEFG");
    }

    @Test
    public void btsNumberJoinsTheDigitsOfTwoSegments() {
        // The digits of the two segments after BTS_ are joined: 12 and 3A give 123, and 7702 and
        // MSK give 7702.
        assertEquals("123", worker.getNumBts("x BTS_12_3A_y"));
        assertEquals("7702", worker.getNumBts("MSK000003456789 BTS_7702_MSK_Arbat,"));
        assertEquals("", worker.getNumBts("BTS_12 без второго подчёркивания"));
    }

    @Test
    public void networkElementRunsToCommaOrSpace() {
        assertEquals("BTS_77_A", worker.getNE("x BTS_77_A, y"));
        assertEquals("", worker.getNE("BTS_" + "0123456789012345678901234567890"));
        assertEquals("", worker.getNE("без элемента"));
    }

    @Test
    public void rangeTextIsEmptyWithoutStartAndAFailureWithoutEnd() {
        assertEquals("xyz", worker.getRangeText("A:xyz;B", ":", ";"));
        assertEquals("", worker.getRangeText("A xyz B", ":", ";"));
        // A start marker with no end gives a fixed failure message rather than an empty string.
        assertEquals("Не удалось распознать строку", worker.getRangeText("A:xyz B", ":", ";"));
    }

    @Test
    public void slaIsMoscowTimeInEpochMillisAndZeroWhenMissing() {
        TimeZone saved = TimeZone.getDefault();
        // The default zone is moved off Moscow. 12:00 Moscow is 09:00 UTC, which is 1797584400000;
        // a parse in GMT+5 would land two hours earlier.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            assertEquals(1797584400000L, worker.getSla("SLA: 18/12/2026 12:00:00 далее"));
            assertEquals(1797584400000L, worker.getSlaEth("SLA 18/12/2026 12:00:00##0111"));
            assertEquals(0, worker.getSla("SLA: 18/12/20"));
            assertEquals(0, worker.getSla("без срока"));
        } finally {
            // This runs in finally so that later tests in the same JVM see the original zone.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void telephoneIsFoundOnlyAfterTheFirstHundredCharacters() {
        String head = "Контактный телефон: 89161234567 ";
        // With 100 dots after it, the phone sits within the first 100 characters and is not found.
        assertEquals("", worker.getTelephone(head + new String(new char[100]).replace('\0', '.')));
        assertEquals("89161234567", worker.getTelephone(new String(new char[100]).replace('\0', '.') + head));
        // The number after the "(офис)" label is not returned; the one after the plain label is.
        assertEquals("89161234567", worker.getTelephone(new String(new char[100]).replace('\0', '.')
                + "Контактный телефон (офис): 84950000000 " + head));
    }

    @Test
    public void priorityIsTheNumberAfterItsLabel() {
        assertEquals(3, worker.getPriority("Приоритет объекта: 3 Остаток"));
        assertEquals(0, worker.getPriority("без приоритета"));
    }

    @Test
    public void leadingSpacesAreDropped() {
        assertEquals("текст", worker.delFirst("   текст"));
        assertEquals("", worker.delFirst("   "));
        // A single space is kept, while three spaces give an empty string.
        assertEquals(" ", worker.delFirst(" "));
    }
}
