// Stand-in for the Groq API (OpenAI-compatible chat completions with tool calling), written from
// NPC Mind's AgentEngine: a small local server that does the model's part plainly from each request.
package standin.groq;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves {@code POST .../chat/completions} and {@code GET .../models} under any base path.
 * While the system prompt's "Previous step result:" is "none" (or the request demands a tool) it
 * answers with one tool call chosen and filled from the original request's words; otherwise it
 * answers with plain content reporting the previous step result (up to the loop's critic notes, its lines joined).
 */
public final class GroqStandInServer {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:\\.\\d+)?");
    private static final Pattern NAMESPACED = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_/.-]+");
    private static final Set<String> STOP = Set.of("the", "a", "an", "at", "to", "of", "and", "in", "on", "is", "it", "me", "my", "you", "your", "for", "with", "please", "some", "this", "that");
    /** Words by which a request switches something off: a boolean asked for in such a request is false. */
    private static final Set<String> OFF = Set.of("off", "stop", "disable", "no", "not", "dont", "never");
    private final HttpServer http;
    private final List<String> models;
    private final AtomicLong ids = new AtomicLong();

    public GroqStandInServer(int port, List<String> models) throws IOException {
        this.models = models;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public int port() { return http.getAddress().getPort(); }
    public void start() { http.start(); }
    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        List<String> models = List.of((args.length > 1 ? args[1] : "openai/gpt-oss-120b").split(","));
        GroqStandInServer server = new GroqStandInServer(port, models);
        server.start();
        System.out.println("Groq stand-in listening on http://127.0.0.1:" + server.port() + "/openai/v1 serving " + models);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any non-blank bearer token passes here, while the Groq API checks the key itself and
            // answers 401 with code invalid_api_key only for keys it does not accept.
            if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) {
                send(ex, 401, error("Invalid API Key", "invalid_api_key"));
                return;
            }
            if (path.endsWith("/models") && ex.getRequestMethod().equals("GET")) {
                JsonObject root = new JsonObject();
                root.addProperty("object", "list");
                JsonArray data = new JsonArray();
                // The model list comes from the constructor and each entry carries only id and
                // object, whereas Groq's list reports the models it actually serves, with further
                // fields such as owner and creation time.
                for (String m : models) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", m);
                    o.addProperty("object", "model");
                    data.add(o);
                }
                root.add("data", data);
                send(ex, 200, root);
            } else if (path.endsWith("/chat/completions") && ex.getRequestMethod().equals("POST")) {
                JsonObject req;
                try {
                    req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    send(ex, 400, error("Request body is not a JSON object", "invalid_request_error"));
                    return;
                }
                // The requested model is never checked against the served list here, so an unknown
                // model name still gets a 200 answer, unlike Groq, which rejects a model it does
                // not serve.
                send(ex, 200, complete(req));
            } else {
                send(ex, 404, error("Unknown endpoint " + path, "not_found"));
            }
        }
    }

    /** Does the model's part for one chat completion request. */
    JsonObject complete(JsonObject req) {
        String system = "", user = "";
        int read = 0;
        for (JsonElement e : req.has("messages") ? req.getAsJsonArray("messages") : new JsonArray()) {
            JsonObject m = e.getAsJsonObject();
            String content = m.has("content") && !m.get("content").isJsonNull() ? m.get("content").getAsString() : "";
            // Usage counts words rather than tokenizer tokens, so prompt_tokens, completion_tokens
            // and total_tokens will not match what Groq reports for the same text.
            read += words(content).size();
            if ("system".equals(str(m, "role"))) system = content; else if ("user".equals(str(m, "role"))) user = content;
        }
        String original = after(user, "Original request:");
        if (original.isEmpty()) original = after(system, "Original request:");
        String previous = between(system, "Previous step result:", "Recent memory:");
        JsonArray tools = req.has("tools") ? req.getAsJsonArray("tools") : new JsonArray();
        boolean mustCall = "required".equals(str(req, "tool_choice"));
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        int written;
        // No model runs here: the reply is built from fixed rules over the prompt's text, so
        // sampling settings such as temperature, max_tokens and parallel tool calls are ignored,
        // and at most one tool call is ever returned.
        JsonObject call = (previous.isEmpty() || previous.equals("none") || mustCall) ? chooseCall(tools, original) : null;
        if (call != null) {
            message.add("content", null);
            JsonArray calls = new JsonArray();
            calls.add(call);
            message.add("tool_calls", calls);
            JsonObject fn = call.getAsJsonObject("function");
            written = 1 + words(fn.get("arguments").getAsString()).size();
        } else {
            String report = previous.isEmpty() || previous.equals("none") ? "Nothing to do for: " + original : previous.split(" critic=")[0].strip().replaceAll("\\s*\n\\s*", " | ");
            String text = "Done. " + (report.length() > 600 ? report.substring(0, 600) : report);
            message.addProperty("content", text);
            written = words(text).size();
        }
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        choice.addProperty("finish_reason", call != null ? "tool_calls" : "stop");
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject usage = new JsonObject();
        usage.addProperty("prompt_tokens", read);
        usage.addProperty("completion_tokens", written);
        usage.addProperty("total_tokens", read + written);
        // The response carries no created timestamp or system fingerprint, which Groq's completion
        // responses include.
        JsonObject root = new JsonObject();
        root.addProperty("id", "chatcmpl-" + ids.incrementAndGet());
        root.addProperty("object", "chat.completion");
        root.addProperty("model", str(req, "model"));
        root.add("choices", choices);
        root.add("usage", usage);
        return root;
    }

    /** Picks the tool whose name and description share most words with the request, and fills its parameters. */
    private JsonObject chooseCall(JsonArray tools, String original) {
        List<String> asked = words(original);
        JsonObject best = null;
        int bestScore = -1;
        for (JsonElement t : tools) {
            JsonObject fn = t.getAsJsonObject().getAsJsonObject("function");
            List<String> nameWords = words(str(fn, "name").replace('_', ' '));
            Set<String> descWords = new LinkedHashSet<>(words(str(fn, "description")));
            int score = 0;
            for (String w : asked) {
                if (STOP.contains(w)) continue;
                if (nameWords.contains(w)) score += 3;
                if (descWords.contains(w)) score += 1;
            }
            if (score > bestScore) { bestScore = score; best = fn; }
        }
        if (best == null) return null;
        JsonObject call = new JsonObject();
        call.addProperty("id", "call_" + ids.incrementAndGet());
        call.addProperty("type", "function");
        JsonObject fn = new JsonObject();
        fn.addProperty("name", str(best, "name"));
        fn.addProperty("arguments", fill(best.has("parameters") ? best.getAsJsonObject("parameters") : new JsonObject(), original, words(str(best, "name").replace('_', ' '))).toString());
        call.add("function", fn);
        return call;
    }

    private static JsonObject fill(JsonObject schema, String original, List<String> toolWords) {
        JsonObject args = new JsonObject();
        JsonObject props = schema.has("properties") ? schema.getAsJsonObject("properties") : new JsonObject();
        Set<String> required = new LinkedHashSet<>();
        if (schema.has("required")) for (JsonElement r : schema.getAsJsonArray("required")) required.add(r.getAsString());
        List<String> numbers = new ArrayList<>();
        Matcher nm = NUMBER.matcher(original);
        while (nm.find()) numbers.add(nm.group());
        Matcher id = NAMESPACED.matcher(original.toLowerCase(Locale.ROOT));
        String namespaced = id.find() ? id.group() : null;
        List<String> asked = words(original);
        int next = 0;
        for (Map.Entry<String, JsonElement> p : props.entrySet()) {
            String name = p.getKey();
            JsonObject prop = p.getValue().getAsJsonObject();
            String type = str(prop, "type");
            boolean needed = required.contains(name);
            if (type.equals("number") || type.equals("integer")) {
                if (next < numbers.size()) {
                    double v = Double.parseDouble(numbers.get(next++));
                    if (type.equals("integer") || v == Math.rint(v)) args.addProperty(name, (long) v); else args.addProperty(name, v);
                }
            } else if (type.equals("boolean")) {
                if (needed || asked.contains(name.toLowerCase(Locale.ROOT))) args.addProperty(name, asked.stream().noneMatch(OFF::contains));
            } else if (prop.has("enum")) {
                String pick = null;
                for (JsonElement e : prop.getAsJsonArray("enum")) if (pick == null && asked.contains(e.getAsString().toLowerCase(Locale.ROOT))) pick = e.getAsString();
                if (pick == null && needed && !prop.getAsJsonArray("enum").isEmpty()) pick = prop.getAsJsonArray("enum").get(0).getAsString();
                if (pick != null) args.addProperty(name, pick);
            } else {
                String given = given(original, name);
                String word = given != null ? given : namespaced != null ? namespaced : nearestWord(asked, name, toolWords);
                if (word != null && (needed || namespaced != null || asked.contains(name.toLowerCase(Locale.ROOT)))) args.addProperty(name, word);
            }
        }
        return args;
    }

    /** The token written right after the parameter's name in the request, as written (lower case), e.g. a layout "###/#.#/###". */
    private static String given(String original, String param) {
        String[] tokens = original.trim().split("\\s+");
        for (int i = 0; i + 1 < tokens.length; i++) if (tokens[i].equalsIgnoreCase(param)) return tokens[i + 1].replaceAll("[,;!?]+$", "").toLowerCase(Locale.ROOT);
        return null;
    }

    /** The word after the parameter's name in the request, else the last content word that does not name the tool. */
    private static String nearestWord(List<String> asked, String param, List<String> toolWords) {
        int at = asked.indexOf(param.toLowerCase(Locale.ROOT));
        if (at >= 0 && at + 1 < asked.size()) return asked.get(at + 1);
        for (int i = asked.size() - 1; i >= 0; i--) {
            String w = asked.get(i);
            if (!STOP.contains(w) && !toolWords.contains(w) && !NUMBER.matcher(w).matches()) return w;
        }
        return null;
    }

    private static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}:_.-]+")) {
            w = w.replaceAll("^[.:_-]+|[.:_-]+$", "");
            if (!w.isEmpty()) out.add(w);
        }
        return out;
    }

    private static String after(String text, String marker) {
        int i = text.lastIndexOf(marker);
        return i < 0 ? "" : text.substring(i + marker.length()).trim();
    }

    private static String between(String text, String start, String end) {
        int i = text.indexOf(start);
        if (i < 0) return "";
        int j = text.indexOf(end, i);
        return (j < 0 ? text.substring(i + start.length()) : text.substring(i + start.length(), j)).trim();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    private static JsonObject error(String message, String code) {
        JsonObject err = new JsonObject();
        err.addProperty("message", message);
        err.addProperty("type", "invalid_request_error");
        err.addProperty("code", code);
        JsonObject root = new JsonObject();
        root.add("error", err);
        return root;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
