// Stand-in for the shop's web API, which can't be had here: a small working server in plain JDK
// Java that computes its answers from the catalog file beside it (catalog.tsv).
// Start it with: java stubs/shop/ShopServer.java [port, 8080]
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Serves JSON over HTTP on loopback, built from a tab-separated catalog that start loads into rows
 * before the server starts. handle picks the answer by path: home, brands, products filtered by
 * one query parameter, a multipart image search matched by average colour, or a one-pixel PNG
 * swatch. Each item carries an image_src link back to the same host's /img path, which the swatch
 * branch answers. Answers whose status is failure are sent with HTTP 400.
 */
public class ShopServer {

    /** The largest RGB distance of a match from a picture's average colour. */
    private static final double MATCH_DISTANCE = 100;

    /**
     * Each catalog line becomes one array, with column 0 naming the kind. As read below, products
     * hold id, category id, brand id, name, price and a hex colour in columns 1 to 6.
     */
    private final List<String[]> rows = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "stubs/shop/catalog.tsv");
        System.out.println("Shop server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Serves the catalog on loopback; port 0 takes a free one. */
    public static HttpServer start(int port, String catalog) throws IOException {
        ShopServer shop = new ShopServer();
        Files.readAllLines(Paths.get(catalog)).forEach(line -> shop.rows.add(line.split("\t")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", shop::handle);
        server.start();
        return server;
    }

    private List<String[]> rows(String kind) {
        List<String[]> found = new ArrayList<>(rows);
        found.removeIf(row -> !row[0].equals(kind));
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // This template closes an item object. Its %s is a six-digit hex colour, which becomes a
        // link the /img branch can answer.
        String image = ",\"image_src\":\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/img/%s.png\"}";
        // Only the first name=value pair counts: search=red%20shirt&x=1 gives search and red
        // shirt&x=1. With no query, the string is null and there is no second element.
        String[] query = URLDecoder.decode(String.valueOf(exchange.getRequestURI().getRawQuery()), StandardCharsets.UTF_8).split("=", 2);
        List<String> items = new ArrayList<>();
        String json = "{\"status\":\"success\",\"message\":\"\",";
        // For /img/e03030.png, characters 5 to 11 are e03030, which is drawn as one pixel of that
        // colour.
        if (path.matches("/img/\\p{XDigit}{6}\\.png")) {
            BufferedImage swatch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            swatch.setRGB(0, 0, Integer.parseInt(path.substring(5, 11), 16));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(swatch, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        } else if (path.equals("/api/home")) {
            // The image_search value is copied into the JSON as written in the catalog, and the
            // categories start from parent 0.
            json += "\"image_search\":" + rows("image_search").get(0)[1] + ",\"categories\":" + tree("0", image) + "}";
        } else if (path.equals("/api/brands")) {
            for (String[] brand : rows("brand")) {
                items.add(String.format("{\"id_manufacturer\":\"%s\",\"name\":\"%s\"" + image, brand[1], brand[2], brand[3]));
            }
            json = "{\"status\":\"success\",\"message\":\"" + items.size() + " brands\",\"brands\":" + items + "}";
        } else if (path.equals("/api/products")) {
            List<String[]> found = rows("product");
            // A product stays when the parameter is id_category and matches column 2, or
            // id_manufacturer and matches column 3, or search and is found in the name, ignoring
            // case and outer spaces. Any other parameter leaves nothing.
            found.removeIf(product -> !(query[0].equals("id_category") && product[2].equals(query[1]) || query[0].equals("id_manufacturer")
                    && product[3].equals(query[1]) || query[0].equals("search") && product[4].toLowerCase().contains(query[1].trim().toLowerCase())));
            json += products(found, image);
        } else if (path.equals("/api/image_search")) {
            json = searchByImage(exchange, json, image);
        } else {
            json = "{\"status\":\"failure\",\"message\":\"Not found: " + path + "\"}";
        }
        send(exchange, json.startsWith("{\"status\":\"failure") ? 400 : 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Products whose colour is near the uploaded picture's average colour, nearest first. */
    private String searchByImage(HttpExchange exchange, String json, String image) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        // ISO-8859-1 maps every byte to one char and back, so the image bytes survive being split
        // as text.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        // Splits the body on -- plus the boundary taken from the Content-Type. A part is kept only
        // if it has a name, a blank line before its value and a closing CRLF, which is stripped
        // from the value. The final -- part has no name and is dropped.
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int name = part.indexOf("; name=\"") + 8;
            int content = part.indexOf("\r\n\r\n") + 4;
            if (name >= 8 && content >= 4 && part.endsWith("\r\n")) {
                parts.put(part.substring(name, part.indexOf('"', name)), part.substring(content, part.length() - 2));
            }
        }
        BufferedImage picture = parts.containsKey("file") ? ImageIO.read(new ByteArrayInputStream(parts.get("file").getBytes(StandardCharsets.ISO_8859_1))) : null;
        // The request needs a decodable file part, the iso_code, id_currency and email fields, and
        // search_type equal to image; otherwise it gets a failure answer.
        if (picture == null || !parts.keySet().containsAll(List.of("iso_code", "id_currency", "email")) || !"image".equals(parts.get("search_type"))) {
            return "{\"status\":\"failure\",\"message\":\"Not an image search: " + parts.keySet() + "\"}";
        }
        // Each channel is summed over all pixels, row by row, and the averages below use integer
        // division.
        int width = picture.getWidth(), count = width * picture.getHeight();
        long red = 0, green = 0, blue = 0;
        for (int i = 0; i < count; i++) {
            Color pixel = new Color(picture.getRGB(i % width, i / width));
            red += pixel.getRed();
            green += pixel.getGreen();
            blue += pixel.getBlue();
        }
        Map<String[], Double> distances = new HashMap<>();
        for (String[] product : rows("product")) {
            Color color = new Color(Integer.parseInt(product[6], 16));
            // Euclidean RGB distance: a 224,48,48 average against colour c83232 (200,50,50) gives
            // about 24.2, inside the limit of 100.
            distances.put(product, Math.sqrt(Math.pow(color.getRed() - red / count, 2) + Math.pow(color.getGreen() - green / count, 2)
                    + Math.pow(color.getBlue() - blue / count, 2)));
        }
        List<String[]> found = new ArrayList<>(distances.keySet());
        // The arrays are map keys by identity, one per catalog row. Products that are too far drop
        // out, and the rest sort nearest first.
        found.removeIf(product -> distances.get(product) > MATCH_DISTANCE);
        found.sort(Comparator.comparing(distances::get));
        // No match is still a success, but the answer then has no fproducts key.
        return found.isEmpty() ? "{\"status\":\"success\",\"message\":\"No product matches this image\"}" : json + products(found, image);
    }

    /**
     * Builds the category list under parent recursively, nesting each category's children and
     * using column 4 as its colour.
     */
    private String tree(String parent, String image) {
        List<String> items = new ArrayList<>();
        for (String[] category : rows("category")) {
            if (category[2].equals(parent)) {
                items.add(String.format("{\"id_category\":\"%s\",\"name\":\"%s\",\"children\":%s" + image, category[1], category[3], tree(category[1], image), category[4]));
            }
        }
        return items.toString();
    }

    private static String products(List<String[]> found, String image) {
        List<String> items = new ArrayList<>();
        for (String[] product : found) {
            items.add(String.format("{\"id_product\":\"%s\",\"name\":\"%s\",\"price\":\"%s\"" + image, product[1], product[4], product[5], product[6]));
        }
        // The trailing brace closes the object that the caller's json prefix opened.
        return "\"fproducts\":" + items + "}";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
