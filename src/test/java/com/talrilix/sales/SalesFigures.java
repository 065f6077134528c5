package com.talrilix.sales;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.talrilix.stubserver.StubServer;

/** Totals of the seed's sales of branch 1 (stores 1-3), for days the tests pick relative to today. */
final class SalesFigures {

    private SalesFigures() {
    }

    /** The day's total (days from today, 0 = today). */
    static double day(int days) {
        try {
            JSONArray sales = new JSONArray(new String(Files.readAllBytes(StubServer.defaultSeed().toPath().resolve("sales.json")),
                    StandardCharsets.UTF_8));
            double total = 0;
            for (int i = 0; i < sales.length(); i++) {
                JSONObject s = sales.getJSONObject(i);
                if (s.getInt("DaysAgo") == -days && s.getInt("StoreC") != 4) {
                    total += s.getDouble("Scm");
                }
            }
            return Math.round(total * 100) / 100.0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
