/*
 * Turns a tool's compact schema text, such as {count: "number (optional)", mode: "fast|slow"},
 * into typed fields, then uses them to check a model's call arguments and to build JSON Schema
 * parameters. parse splits the text at top-level commas and colons, skipping quoted and bracketed
 * content, and kindOf and parseEnum decide each field's type and allowed values. validate returns
 * a reason code instead of throwing, while validateSchema throws on malformed schema text. Every
 * method is static and keeps no state.
 */
package com.eldetix.npcmind.tool;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Shared schema parsing and strict argument validation for model-facing tools. */
public final class ToolContract {
    /**
     * One parsed schema entry; enumText holds the pipe-separated allowed values, or null when the
     * type has no pipe or the kind is ANY.
     */
    public record Field(String name, Kind kind, boolean required, String enumText) {}

    /**
     * JSON type a field accepts; ANY adds no type constraint and gets no type entry in the
     * generated JSON Schema.
     */
    public enum Kind {
        STRING,
        NUMBER,
        BOOLEAN,
        ARRAY,
        OBJECT,
        ANY
    }

    /**
     * Result of validate: reason is ok or a short code such as missing_argument=name, and
     * normalized is empty on every failure.
     */
    public record Validation(boolean ok, String reason, JsonObject normalized) {}

    private ToolContract() {}

    /** Validates a model tool call's arguments against the tool's schema. */
    public static Validation validate(AITool tool, String raw) {
        if (tool == null) return new Validation(false, "unknown_tool", new JsonObject());
        JsonObject input;
        try {
            // A null or blank argument string counts as {}, so a tool with no required fields
            // accepts it.
            JsonElement e = JsonParser.parseString(raw == null || raw.isBlank() ? "{}" : raw);
            if (!e.isJsonObject()) return new Validation(false, "arguments_not_object", new JsonObject());
            input = e.getAsJsonObject();
        } catch (Exception e) {
            return new Validation(false, "invalid_json_arguments", new JsonObject());
        }

        List<Field> fields = parse(tool.schema());
        Set<String> known = new HashSet<>();
        for (Field f : fields) known.add(f.name());
        // Unknown keys are checked before any field, so a call with both an unknown key and a
        // missing required one reports the unknown key.
        for (String key : input.keySet()) {
            if (!known.contains(key)) return new Validation(false, "unknown_argument=" + key, new JsonObject());
        }

        // The copy is taken before the field checks and never changed, so on success it holds the
        // same keys and values as the input.
        JsonObject normalized = input.deepCopy();
        for (Field f : fields) {
            if (!input.has(f.name())) {
                // An absent optional field passes and stays absent from the normalized object.
                if (f.required()) return new Validation(false, "missing_argument=" + f.name(), new JsonObject());
                continue;
            }
            JsonElement value = input.get(f.name());
            if (!matches(f.kind(), value)) {
                return new Validation(false, "invalid_type=" + f.name() + ":" + f.kind(), new JsonObject());
            }
            // Enum checks apply only to primitives, and an enum whose tokens all fail parseEnum's
            // character filter allows any value.
            if (f.enumText() != null && !f.enumText().isBlank() && value.isJsonPrimitive()) {
                Set<String> allowed = parseEnum(f.enumText());
                if (!allowed.isEmpty()) {
                    // Anything but a boolean is compared by its JSON text, so a number 1.0
                    // does not match "1".
                    String actual = value.getAsJsonPrimitive().isBoolean()
                            ? Boolean.toString(value.getAsBoolean())
                            : value.getAsString();
                    if (!allowed.contains(actual)) {
                        return new Validation(false, "invalid_enum=" + f.name(), new JsonObject());
                    }
                }
            }
            // matches has already confirmed a JSON number, so getAsDouble reads it; values whose
            // double is NaN or infinite are rejected.
            if (f.kind() == Kind.NUMBER && !Double.isFinite(value.getAsDouble())) {
                return new Validation(false, "non_finite_number=" + f.name(), new JsonObject());
            }
        }
        return new Validation(true, "ok", normalized);
    }

    /** Converts the compact model-facing schema into JSON Schema function parameters. */
    public static JsonObject toJsonSchema(AITool tool) {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        JsonObject props = new JsonObject();
        JsonArray required = new JsonArray();
        // Example: count: "number (optional)" yields {"type":"number"} under properties and is
        // left out of required.
        for (Field f : parse(tool.schema())) {
            JsonObject p = new JsonObject();
            switch (f.kind()) {
                case STRING -> p.addProperty("type", "string");
                case NUMBER -> p.addProperty("type", "number");
                case BOOLEAN -> p.addProperty("type", "boolean");
                case ARRAY -> p.addProperty("type", "array");
                case OBJECT -> p.addProperty("type", "object");
                // ANY fields get an empty property object, which accepts any JSON value.
                default -> {}
            }
            if (f.enumText() != null) {
                JsonArray e = new JsonArray();
                for (String value : parseEnum(f.enumText())) {
                    // Boolean enum tokens are written as JSON true and false so they fit the
                    // boolean type; other kinds keep their string tokens.
                    if (f.kind() == Kind.BOOLEAN
                            && ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value))) {
                        e.add(Boolean.parseBoolean(value));
                    } else {
                        e.add(value);
                    }
                }
                if (!e.isEmpty()) p.add("enum", e);
            }
            props.add(f.name(), p);
            if (f.required()) required.add(f.name());
        }
        schema.add("properties", props);
        if (!required.isEmpty()) schema.add("required", required);
        // Mirrors validate, which refuses any key the schema does not declare.
        schema.addProperty("additionalProperties", false);
        return schema;
    }

    /** Rejects malformed compact schemas. */
    public static void validateSchema(String schemaText) {
        // A tool with no arguments must declare {} explicitly; a blank schema is an error here,
        // though parse treats it as having no fields.
        if (schemaText == null || schemaText.isBlank()) {
            throw new IllegalArgumentException("Tool schema must not be blank; use {} for no arguments");
        }
        String s = schemaText.trim();
        if ("{}".equals(s)) return;
        if (!s.startsWith("{") || !s.endsWith("}")) {
            throw new IllegalArgumentException("Tool schema must be enclosed in braces");
        }
        String body = s.substring(1, s.length() - 1).trim();
        // Braces holding only whitespace, such as { }, also mean no arguments.
        if (body.isEmpty()) return;
        Set<String> names = new HashSet<>();
        for (String part : splitTopLevel(body, ',')) {
            int colon = indexOfTopLevel(part, ':');
            if (colon < 0) {
                throw new IllegalArgumentException("Malformed tool schema field: " + part);
            }
            // Quotes are stripped from names, so "count" and 'count' both name the field count.
            String name = part.substring(0, colon).trim().replace("\"", "").replace("'", "");
            if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                throw new IllegalArgumentException("Invalid tool schema field name: " + name);
            }
            if (!names.add(name)) {
                throw new IllegalArgumentException("Duplicate tool schema field: " + name);
            }
            String value = part.substring(colon + 1).trim();
            if (value.isEmpty()) {
                throw new IllegalArgumentException("Missing type/value for schema field: " + name);
            }
            if (value.equalsIgnoreCase("null")) {
                throw new IllegalArgumentException("Null is not a supported schema type for field: " + name);
            }
        }
        // Cross-checks against parse, which skips bad entries instead of rejecting them, so each
        // distinct name must come back as a parsed field.
        List<Field> parsed = parse(schemaText);
        if (parsed.size() != names.size()) {
            throw new IllegalArgumentException("Tool schema contains unsupported or malformed fields");
        }
    }

    /** Parses the compact schema declarations of a tool into fields. */
    public static List<Field> parse(String schemaText) {
        if (schemaText == null || schemaText.isBlank() || "{}".equals(schemaText.trim())) return List.of();
        String s = schemaText.trim();
        // Braces are optional here, so bare text like a: "string", b: "number" parses the same
        // way.
        if (s.startsWith("{") && s.endsWith("}")) s = s.substring(1, s.length() - 1);
        List<Field> out = new ArrayList<>();
        for (String part : splitTopLevel(s, ',')) {
            int colon = indexOfTopLevel(part, ':');
            if (colon < 0) continue;
            String name = part.substring(0, colon).trim().replace("\"", "").replace("'", "");
            if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) continue;
            // Single quotes become double quotes so that the quoted-literal check in kindOf and
            // the enum stripping treat both kinds of quote alike.
            String type = part.substring(colon + 1).trim().replace('\'', '"');
            // Any occurrence of optional in the type text makes the field optional, not only the
            // (optional) suffix.
            boolean required = !type.toLowerCase(Locale.ROOT).contains("optional");
            Kind kind = kindOf(type);
            String enumText = null;
            int pipe = type.indexOf('|');
            // Example: mode: "fast|slow" has a pipe and kind STRING, so enumText is fast|slow;
            // "text|boolean" is ANY and gets no enum.
            if (pipe >= 0 && kind != Kind.ANY) {
                enumText = type.replace("\"", "").replace("'", "").replace("(optional)", "").trim();
            }
            out.add(new Field(name, kind, required, enumText));
        }
        return out;
    }

    /**
     * Splits only outside quotes, square brackets and curly braces, so a:"x,y", b:[1,2] yields two
     * trimmed parts; a trailing separator adds no empty part.
     */
    private static List<String> splitTopLevel(String s, char separator) {
        List<String> out = new ArrayList<>();
        int start = 0;
        int square = 0;
        int curly = 0;
        boolean quoted = false;
        char quote = 0;
        boolean escaped = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (quoted) {
                // A backslash escapes the next character, so an escaped quote does not end the
                // quoted run.
                if (escaped) escaped = false;
                else if (ch == '\\') escaped = true;
                else if (ch == quote) quoted = false;
                continue;
            }
            if (ch == '"' || ch == '\'') {
                quoted = true;
                quote = ch;
            } else if (ch == '[') {
                square++;
            } else if (ch == ']') {
                square--;
            } else if (ch == '{') {
                curly++;
            } else if (ch == '}') {
                curly--;
            } else if (ch == separator && square == 0 && curly == 0) {
                out.add(s.substring(start, i).trim());
                start = i + 1;
            }
        }
        if (start < s.length()) out.add(s.substring(start).trim());
        return out;
    }

    /**
     * Uses the same scanning rules as splitTopLevel and returns the first top-level index of
     * wanted, or -1; a colon inside a quoted value is not taken as the name separator.
     */
    private static int indexOfTopLevel(String s, char wanted) {
        int square = 0;
        int curly = 0;
        boolean quoted = false;
        char quote = 0;
        boolean escaped = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (quoted) {
                if (escaped) escaped = false;
                else if (ch == '\\') escaped = true;
                else if (ch == quote) quoted = false;
                continue;
            }
            if (ch == '"' || ch == '\'') {
                quoted = true;
                quote = ch;
            } else if (ch == '[') {
                square++;
            } else if (ch == ']') {
                square--;
            } else if (ch == '{') {
                curly++;
            } else if (ch == '}') {
                curly--;
            } else if (ch == wanted && square == 0 && curly == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Order matters: brackets are tested first, so "[string]" is ARRAY, and a boolean mixed with
     * text becomes ANY before the boolean test runs.
     */
    private static Kind kindOf(String s) {
        String t = s.trim().toLowerCase(Locale.ROOT);
        if (t.startsWith("[") || t.contains("[")) return Kind.ARRAY;
        if (t.startsWith("{") || t.contains("{")) return Kind.OBJECT;
        if (t.contains("boolean") && (t.contains("text") || t.contains("string")) || t.contains("text|boolean")) {
            return Kind.ANY;
        }
        // Example: "true|false" is BOOLEAN here, before the pipe rule below would make it STRING.
        if (t.contains("boolean") || t.contains("true|false") || t.equals("true") || t.equals("false")) return Kind.BOOLEAN;
        // Bare numeric literals such as 5 or -2.5 also count as NUMBER.
        if (t.contains("number") || t.contains("integer") || t.matches("-?[0-9]+(\\.[0-9]+)?")) return Kind.NUMBER;
        if (t.length() >= 2 && t.charAt(0) == '"' && t.charAt(t.length() - 1) == '"') return Kind.STRING;
        if (t.contains("string") || t.contains("text") || t.contains("item_id") || t.contains("keyword")
                || t.contains("uuid") || t.contains("|")) return Kind.STRING;
        // Text that no rule matches, such as any, accepts every non-null value.
        return Kind.ANY;
    }

    private static boolean matches(Kind k, JsonElement e) {
        // Null never matches, not even for ANY, so an optional argument that is present but null
        // is still rejected.
        if (e == null || e.isJsonNull()) return false;
        if (!e.isJsonPrimitive() && k != Kind.ARRAY && k != Kind.OBJECT && k != Kind.ANY) return false;
        return switch (k) {
            case STRING -> e.isJsonPrimitive() && e.getAsJsonPrimitive().isString();
            case NUMBER -> e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber();
            case BOOLEAN -> e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean();
            case ARRAY -> e.isJsonArray();
            case OBJECT -> e.isJsonObject();
            case ANY -> true;
        };
    }

    /**
     * Strips quotes, splits on pipes and keeps only tokens made of letters, digits and _./:- in
     * first-seen order without duplicates; for example "low|high mode" yields only low.
     */
    private static Set<String> parseEnum(String s) {
        Set<String> out = new LinkedHashSet<>();
        for (String p : s.replace("\"", "").replace("'", "").split("\\|")) {
            String v = p.trim();
            if (v.matches("[A-Za-z0-9_./:-]+")) out.add(v);
        }
        return out;
    }
}
