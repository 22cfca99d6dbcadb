/*
 * Stand-in on localhost for the keyless exchange-rate provider that the converter reads
 * (ExchangeRate-API's open endpoint, default https://open.er-api.com/v6). It answers the same
 * request, GET [prefix]/latest/{BASE}, with the same JSON form, for any base it knows, working
 * that base's rates out from the fixed table of units per US dollar below; an unknown base gets
 * {"result":"error","error-type":"unsupported-code"}. Run: java stubs/RatesServer.java [port]
 * (default 8787), then point the app's setting converter.ratesUrl at http://127.0.0.1:port.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RatesServer {
    /** Units of each currency that one US dollar buys. */
    static final Map<String, BigDecimal> PER_USD = new LinkedHashMap<>();

    static {
        String[] table = {
            "USD", "1", "AED", "3.6725", "EUR", "0.92", "GBP", "0.79", "SAR", "3.75", "QAR", "3.64",
            "KWD", "0.307", "BHD", "0.376", "OMR", "0.3845", "INR", "83.2", "PKR", "278.5",
            "PHP", "56.1", "EGP", "48.3", "JPY", "151.4", "CNY", "7.23", "CHF", "0.9",
        };
        for (int i = 0; i < table.length; i += 2) PER_USD.put(table[i], new BigDecimal(table[i + 1]));
    }

    private static final Pattern LATEST = Pattern.compile(".*/latest/([A-Za-z]{3})/?");

    /** Starts the server on 127.0.0.1 at [port] (0 picks a free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", RatesServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Matcher m = LATEST.matcher(exchange.getRequestURI().getPath());
        String base = m.matches() ? m.group(1).toUpperCase() : null;
        if (base == null || !PER_USD.containsKey(base)) {
            send(exchange, 404, "{\"result\":\"error\",\"error-type\":\"" + (base == null ? "not-found" : "unsupported-code") + "\"}");
            return;
        }
        Instant updated = Instant.now().truncatedTo(ChronoUnit.DAYS);
        StringBuilder rates = new StringBuilder();
        for (Map.Entry<String, BigDecimal> e : PER_USD.entrySet()) {
            BigDecimal rate = e.getValue().divide(PER_USD.get(base), new MathContext(10)).stripTrailingZeros();
            rates.append(rates.length() == 0 ? "" : ",").append('"').append(e.getKey()).append("\":").append(rate.toPlainString());
        }
        send(exchange, 200, "{\"result\":\"success\",\"provider\":\"local rates stub\","
            + "\"time_last_update_unix\":" + updated.getEpochSecond() + ","
            + "\"time_last_update_utc\":\"" + DateTimeFormatter.RFC_1123_DATE_TIME.format(updated.atOffset(ZoneOffset.UTC)) + "\","
            + "\"time_next_update_unix\":" + updated.plus(1, ChronoUnit.DAYS).getEpochSecond() + ","
            + "\"base_code\":\"" + base + "\",\"rates\":{" + rates + "}}");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        start(port);
        System.out.println("Rates stub on http://127.0.0.1:" + port + " (set converter.ratesUrl to it)");
    }
}
