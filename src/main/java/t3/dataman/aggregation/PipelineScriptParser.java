package t3.dataman.aggregation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an aggregation script written in mongo shell syntax: optional excluded stages assigned to
 * the variable buildScript writes, then {@code db.getCollection("name").aggregate([stages], {options})}
 * (also {@code db.name} or {@code db["name"]}). Stage specifications are kept as source text, with
 * the indentation of their key line taken off the following lines. Syntax errors go to
 * getSyntaxErrors() as "Line l, col c: message"; other problems go to the errors list as
 * AggregationScriptException; each aggregate call found goes to the aggrs list as ParsedAggregation.
 * Nothing here touches widgets.
 */
class PipelineScriptParser extends AggregationScriptParser {

    static final String DISABLED_STAGES_VARIABLE = "__3tsoftwarelabs_disabled_aggregation_stages";

    /** A token of the script, with its offsets and 1-based line and column. */
    static final class Token {
        final char type; // 'i' identifier, 's' string, 'n' number, 'r' regex, 'p' punctuation, 'e' end
        final String text;
        final Object value;
        final int start, end, line, col;

        Token(final char type, final String text, final Object value, final int start, final int end, final int line, final int col) {
            this.type = type;
            this.text = text;
            this.value = value;
            this.start = start;
            this.end = end;
            this.line = line;
            this.col = col;
        }

        boolean is(final String s) {
            return (type == 'p' || type == 'i') && text.equals(s);
        }
    }

    /** Raised on the first syntax error; parse() records it. */
    static final class SyntaxError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        SyntaxError(final String message) {
            super(message);
        }
    }

    final AggregationComposite ac;
    final String script;
    final boolean viewEditor;
    final List errors;
    final List aggrs;

    final List<Token> tokens = new ArrayList<>();
    int pos;
    /** Excluded stages read from the variable, waiting for the aggregate call: number, operator, spec. */
    List<Object[]> disabledStages = new ArrayList<>();

    PipelineScriptParser(final AggregationComposite ac, final String script, final boolean viewEditor, final List errors, final List aggrs) {
        this.ac = ac;
        this.script = script;
        this.viewEditor = viewEditor;
        this.errors = errors;
        this.aggrs = aggrs;
    }

    @Override
    void parse() {
        try {
            tokenize();
            while (peek().type != 'e') {
                statement();
            }
        } catch (final SyntaxError e) {
            syntaxErrors.add(e.getMessage());
        }
    }

    // ---- statements

    void statement() {
        final Token t = peek();
        if (t.is(";")) {
            next();
        } else if (t.is("use")) {
            // "use db" lines of shell scripts are skipped up to the end of their line.
            next();
            while (peek().type != 'e' && peek().line == t.line) {
                next();
            }
        } else if (t.is(DISABLED_STAGES_VARIABLE)) {
            next();
            expect("=");
            disabledStages = readDisabledStages();
            skipSemicolon();
        } else if (t.is("db")) {
            aggregateCall();
            skipSemicolon();
        } else {
            throw error(t, "Unexpected " + describe(t));
        }
    }

    void skipSemicolon() {
        if (peek().is(";")) {
            next();
        }
    }

    void aggregateCall() {
        next(); // db
        final ParsedAggregation aggr = new ParsedAggregation();
        if (peek().is("[")) {
            next();
            aggr.collectionName = (String) expectType('s', "a collection name").value;
            expect("]");
        } else {
            expect(".");
            if (peek().is("getCollection") && peekAt(1).is("(")) {
                next();
                next();
                aggr.collectionName = (String) expectType('s', "a collection name").value;
                expect(")");
            } else {
                // db.name.aggregate: the name may itself hold dots (db.system.sessions).
                final StringBuilder name = new StringBuilder(expectType('i', "a collection name").text);
                while (peek().is(".") && peekAt(1).type == 'i' && !(peekAt(1).is("aggregate") && peekAt(2).is("("))) {
                    next();
                    name.append('.').append(next().text);
                }
                aggr.collectionName = name.toString();
            }
        }
        expect(".");
        final Token call = expectType('i', "aggregate");
        if (!call.is("aggregate")) {
            throw error(call, "Expected aggregate but found " + describe(call));
        }
        expect("(");
        final List<Object[]> enabled = new ArrayList<>();
        if (!peek().is(")")) {
            expect("[");
            while (!peek().is("]")) {
                enabled.add(readStage(expect("{")));
                if (!peek().is("]")) {
                    expect(",");
                }
            }
            next();
            if (peek().is(",")) {
                next();
            }
            if (!peek().is(")")) {
                final Token optionsToken = peek();
                final Object options = readValue();
                if (!(options instanceof Map)) {
                    errors.add(new AggregationScriptException("Line " + optionsToken.line + ": the options of aggregate must be a document"));
                } else {
                    aggr.options.putAll((Map) options);
                }
                if (peek().is(",")) {
                    next();
                }
            }
        }
        expect(")");
        // Shell helpers such as .toArray() or .pretty() after the call are ignored.
        while (peek().is(".") && peekAt(1).type == 'i' && peekAt(2).is("(") && peekAt(3).is(")")) {
            pos += 4;
        }
        mergeStages(aggr, enabled);
        disabledStages = new ArrayList<>();
        aggrs.add(aggr);
    }

    /** Puts the excluded stages at their numbers and the pipeline's stages in the other places. */
    void mergeStages(final ParsedAggregation aggr, final List<Object[]> enabled) {
        final int count = enabled.size() + disabledStages.size();
        final Object[][] slots = new Object[count][];
        for (final Object[] d : disabledStages) {
            final int number = (Integer) d[0];
            if (number < 1 || number > count || slots[number - 1] != null) {
                errors.add(new AggregationScriptException("Excluded stage number " + number + " is out of range or used twice"));
                return;
            }
            slots[number - 1] = d;
        }
        int next = 0;
        for (int i = 0; i < count; ++i) {
            final boolean isEnabled = slots[i] == null;
            final Object[] s = isEnabled ? enabled.get(next++) : slots[i];
            aggr.stages.add(Stage.create(i + 1, (String) s[1], (String) s[2], isEnabled, false));
        }
    }

    /** [ { stage: n, source: { $op: spec } }, ... ] */
    List<Object[]> readDisabledStages() {
        final List<Object[]> result = new ArrayList<>();
        expect("[");
        while (!peek().is("]")) {
            final Token open = expect("{");
            Integer number = null;
            Object[] stage = null;
            while (!peek().is("}")) {
                final Token key = readKey();
                expect(":");
                if ("stage".equals(key.value)) {
                    final Object n = readValue();
                    if (!(n instanceof Integer)) {
                        throw error(key, "The stage number must be an integer");
                    }
                    number = (Integer) n;
                } else if ("source".equals(key.value)) {
                    stage = readStage(expect("{"));
                } else {
                    throw error(key, "Unexpected field " + key.value + " in an excluded stage");
                }
                if (!peek().is("}")) {
                    expect(",");
                }
            }
            next();
            if (number == null || stage == null) {
                errors.add(new AggregationScriptException("Line " + open.line + ": an excluded stage needs both stage and source"));
            } else {
                stage[0] = number;
                result.add(stage);
            }
            if (!peek().is("]")) {
                expect(",");
            }
        }
        next();
        return result;
    }

    /** A stage document after its "{": exactly one field. Gives { null, operator, specification text }. */
    Object[] readStage(final Token open) {
        final Token key = readKey();
        final Token colon = expect(":");
        skipValue();
        if (peek().is(",") && !peekAt(1).is("}")) {
            throw error(peekAt(1), "A stage must be a document with exactly one field");
        }
        while (!peek().is("}")) {
            next();
        }
        final Token close = next();
        String raw = script.substring(colon.end, close.start).trim();
        if (raw.endsWith(",")) {
            raw = raw.substring(0, raw.length() - 1).trim();
        }
        if (raw.isEmpty()) {
            throw error(close, "Missing the specification of stage " + key.value);
        }
        return new Object[] { null, key.value, deindent(raw, indentOf(key)) };
    }

    /** The white space the line of token starts with. */
    String indentOf(final Token token) {
        int lineStart = token.start;
        while (lineStart > 0 && script.charAt(lineStart - 1) != '\n') {
            --lineStart;
        }
        int end = lineStart;
        while (end < token.start && (script.charAt(end) == ' ' || script.charAt(end) == '\t')) {
            ++end;
        }
        return script.substring(lineStart, end);
    }

    static String deindent(final String text, final String indent) {
        if (indent.isEmpty()) {
            return text;
        }
        final String[] lines = text.split("\n", -1);
        final StringBuilder sb = new StringBuilder(lines[0]);
        for (int i = 1; i < lines.length; ++i) {
            sb.append('\n').append(lines[i].startsWith(indent) ? lines[i].substring(indent.length()) : lines[i].replaceAll("^[ \t]+", ""));
        }
        return sb.toString();
    }

    /** A field name: identifier or string. The token's value is the name. */
    Token readKey() {
        final Token t = next();
        if (t.type == 'i') {
            return new Token('s', t.text, t.text, t.start, t.end, t.line, t.col);
        }
        if (t.type == 's') {
            return t;
        }
        throw error(t, "Expected a field name but found " + describe(t));
    }

    /** Moves past one value, stopping before the ',', '}', ']' or ')' that ends it. */
    void skipValue() {
        int depth = 0;
        final Token first = peek();
        while (true) {
            final Token t = peek();
            if (t.type == 'e') {
                throw error(t, "Unexpected end of script");
            }
            if (t.is("{") || t.is("[") || t.is("(")) {
                ++depth;
            } else if (t.is("}") || t.is("]") || t.is(")")) {
                if (depth == 0) {
                    break;
                }
                --depth;
            } else if (t.is(",") && depth == 0) {
                break;
            }
            next();
        }
        if (peek() == first) {
            throw error(first, "Expected a value but found " + describe(first));
        }
    }

    /** A plain value (document, array, string, number, true/false/null) as Map, List or Java value. */
    Object readValue() {
        final Token t = next();
        if (t.is("{")) {
            final Map<String, Object> map = new LinkedHashMap<>();
            while (!peek().is("}")) {
                final Token key = readKey();
                expect(":");
                map.put((String) key.value, readValue());
                if (!peek().is("}")) {
                    expect(",");
                }
            }
            next();
            return map;
        } else if (t.is("[")) {
            final List<Object> list = new ArrayList<>();
            while (!peek().is("]")) {
                list.add(readValue());
                if (!peek().is("]")) {
                    expect(",");
                }
            }
            next();
            return list;
        } else if (t.type == 's' || t.type == 'n') {
            return t.value;
        } else if (t.is("-") && peek().type == 'n') {
            final Object n = next().value;
            return n instanceof Integer ? (Object) (-(Integer) n) : n instanceof Long ? (Object) (-(Long) n) : (Object) (-(Double) n);
        } else if (t.is("true") || t.is("false")) {
            return Boolean.valueOf(t.text);
        } else if (t.is("null")) {
            return null;
        }
        throw error(t, "Unexpected " + describe(t));
    }

    // ---- tokens

    Token peek() {
        return tokens.get(pos);
    }

    Token peekAt(final int ahead) {
        return tokens.get(Math.min(pos + ahead, tokens.size() - 1));
    }

    Token next() {
        final Token t = tokens.get(pos);
        if (t.type != 'e') {
            ++pos;
        }
        return t;
    }

    Token expect(final String text) {
        final Token t = next();
        if (!t.is(text)) {
            throw error(t, "Expected '" + text + "' but found " + describe(t));
        }
        return t;
    }

    Token expectType(final char type, final String what) {
        final Token t = next();
        if (t.type != type) {
            throw error(t, "Expected " + what + " but found " + describe(t));
        }
        return t;
    }

    static String describe(final Token t) {
        return t.type == 'e' ? "end of script" : "'" + t.text + "'";
    }

    static SyntaxError error(final Token t, final String message) {
        return new SyntaxError("Line " + t.line + ", col " + t.col + ": " + message);
    }

    void tokenize() {
        final String s = script;
        int i = 0, line = 1, lineStart = 0;
        while (true) {
            // white space and comments
            while (i < s.length()) {
                final char c = s.charAt(i);
                if (c == '\n') {
                    ++i;
                    ++line;
                    lineStart = i;
                } else if (Character.isWhitespace(c) || c == '\uFEFF') {
                    ++i;
                } else if (s.startsWith("//", i)) {
                    while (i < s.length() && s.charAt(i) != '\n') {
                        ++i;
                    }
                } else if (s.startsWith("/*", i)) {
                    final int end = s.indexOf("*/", i + 2);
                    if (end < 0) {
                        throw new SyntaxError("Line " + line + ", col " + (i - lineStart + 1) + ": Unterminated comment");
                    }
                    for (; i < end + 2; ++i) {
                        if (s.charAt(i) == '\n') {
                            ++line;
                            lineStart = i + 1;
                        }
                    }
                } else {
                    break;
                }
            }
            final int start = i, col = i - lineStart + 1;
            if (i >= s.length()) {
                tokens.add(new Token('e', "", null, i, i, line, col));
                return;
            }
            final char c = s.charAt(i);
            if (Character.isJavaIdentifierStart(c)) {
                while (i < s.length() && Character.isJavaIdentifierPart(s.charAt(i))) {
                    ++i;
                }
                tokens.add(new Token('i', s.substring(start, i), null, start, i, line, col));
            } else if (Character.isDigit(c) || c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1))) {
                while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '.'
                        || (s.charAt(i) == '-' || s.charAt(i) == '+') && (s.charAt(i - 1) == 'e' || s.charAt(i - 1) == 'E'))) {
                    ++i;
                }
                final String text = s.substring(start, i);
                tokens.add(new Token('n', text, number(text, line, col), start, i, line, col));
            } else if (c == '"' || c == '\'') {
                final StringBuilder value = new StringBuilder();
                ++i;
                while (true) {
                    if (i >= s.length() || s.charAt(i) == '\n') {
                        throw new SyntaxError("Line " + line + ", col " + col + ": Unterminated string");
                    }
                    final char d = s.charAt(i++);
                    if (d == c) {
                        break;
                    }
                    if (d != '\\') {
                        value.append(d);
                        continue;
                    }
                    final char e = i < s.length() ? s.charAt(i++) : ' ';
                    switch (e) {
                        case 'n': value.append('\n'); break;
                        case 't': value.append('\t'); break;
                        case 'r': value.append('\r'); break;
                        case 'b': value.append('\b'); break;
                        case 'f': value.append('\f'); break;
                        case 'v': value.append('\u000B'); break;
                        case '0': value.append('\0'); break;
                        case 'u': value.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        case 'x': value.append((char) Integer.parseInt(s.substring(i, i + 2), 16)); i += 2; break;
                        case '\n': ++line; lineStart = i; break;
                        default: value.append(e);
                    }
                }
                tokens.add(new Token('s', s.substring(start, i), value.toString(), start, i, line, col));
            } else if (c == '/' && regexAllowed()) {
                ++i;
                boolean inClass = false;
                while (i < s.length() && s.charAt(i) != '\n' && (inClass || s.charAt(i) != '/')) {
                    if (s.charAt(i) == '\\') {
                        ++i;
                    } else if (s.charAt(i) == '[') {
                        inClass = true;
                    } else if (s.charAt(i) == ']') {
                        inClass = false;
                    }
                    ++i;
                }
                if (i >= s.length() || s.charAt(i) != '/') {
                    throw new SyntaxError("Line " + line + ", col " + col + ": Unterminated regular expression");
                }
                ++i;
                while (i < s.length() && Character.isLetter(s.charAt(i))) {
                    ++i;
                }
                tokens.add(new Token('r', s.substring(start, i), null, start, i, line, col));
            } else {
                ++i;
                tokens.add(new Token('p', String.valueOf(c), null, start, i, line, col));
            }
        }
    }

    /** A '/' starts a regular expression where a value is expected. */
    boolean regexAllowed() {
        if (tokens.isEmpty()) {
            return true;
        }
        final Token last = tokens.get(tokens.size() - 1);
        return last.type == 'p' && ":,[({=".contains(last.text);
    }

    static Object number(final String text, final int line, final int col) {
        try {
            if (text.matches("\\d+")) {
                final long value = Long.parseLong(text);
                return value <= Integer.MAX_VALUE ? (Object) (int) value : (Object) value;
            }
            return Double.parseDouble(text);
        } catch (final NumberFormatException e) {
            throw new SyntaxError("Line " + line + ", col " + col + ": Invalid number " + text);
        }
    }

} // PipelineScriptParser
