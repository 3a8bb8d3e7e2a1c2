/*
 * Holds the settings for writing documents as CSV and for reading CSV back into documents, and
 * reports them as export or import summary text. Settings start from field defaults and can come
 * from the "CsvOptions" node of a Resources store (read by the Resources constructor, written by
 * save), from another instance through the copy constructor, or from the map built by toMap and
 * read by fromMap. The store keeps only scalar settings. skipLines, the field and header lists and
 * the per-column arrays travel only through the copy constructor and the map form.
 * registerConverters ties the class to an XStream instance through CsvOptionsConverter.
 */
package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringEscapeUtils;

import t3.utils.document.DocumentField;
import app.utils.export.ExportOptions;
import app.utils.export.ConversionType;
import app.utils.export.ExportFormat;
import t3.utils.properties.Resources;

public class CsvOptions implements ExportOptions {

  /**
   * Name of the child node in the Resources store that holds every persisted CSV setting. The
   * Resources constructor and save both use it, so they read and write the same keys.
   */
  private static final String PROPERTY_STORE_NODE_NAME = "CsvOptions";
  public static final String DOT_REPLACEMENT = "_";

  @Override
  public ExportFormat getFormat() {
    return ExportFormat.CSV;
  }

  /**
   * Sets how an empty CSV cell is handled on import. The description is the text getImportSummary
   * prints. The store saves the choice by ordinal, so reordering these constants changes what
   * previously saved numbers mean.
   */
  public static enum EmptyFieldImportStrategy {

    MAKE_NULL("Set value to \\N"),
    MAKE_EMPTY_STRING("Set value to \"\"");

    private final String description;

    private EmptyFieldImportStrategy(String description) {
      this.description = description;
    }

    public String getDescription() {
      return description;
    }
  }

  public EmptyFieldImportStrategy emptyFieldImportStrategy = EmptyFieldImportStrategy.MAKE_NULL;

  public char delimiter = ',';
  /**
   * Boxed, so it can be null. equals compares it with Objects.equals.
   */
  public Character encapsulator = '"';
  public boolean isEscapeControlChars = false;

  /**
   * The export summary shows this as "Leave null fields empty".
   */
  public boolean exportNullFieldsAsEmptyStrings = true;

  public boolean isAddColHeaders = true;

  /**
   * Holds field path values produced by setSelectedFields, not DocumentField objects.
   */
  public List selectedFields = new ArrayList<>();
  public boolean noArrays = false;
  public boolean noNestedFields = false;

  /**
   * These per-column arrays are not written to the Resources store. In the map form, a null array
   * becomes an empty one.
   */
  public Boolean[] skipFields;
  public Boolean[] ignoredFields;
  public ConversionType[] conversionTypes;

  public boolean noHeader = false;
  public int skipLines = 0;

  /**
   * Null by default. toMap writes an empty list in place of null.
   */
  public List csvHeaders = null;
  public List overwriteHeaders = null;
  public boolean parseError = false;
  public boolean trimLeadingSpaces = false;
  public boolean trimTrailingSpaces = false;
  public boolean isUnixLF = true;

  public String csvPreset = "Default";

  @Override
  public void setSelectedFields(Collection fields) {
    // Clearing first makes this a replace rather than an append. Every element must be a
    // DocumentField, or the cast in the loop throws ClassCastException.
    selectedFields.clear();
    for (DocumentField field : (Collection<DocumentField>) fields) {
      selectedFields.add(field.getPath());
    }
  }

  @Override
  public void generateExportSummary(ExportFormat exportFormat, StringBuilder buf) {
    buf.append("Export format:\n\t");
    buf.append(
        String.format(
            "CSV\n\n\tDelimiter: %s\n\tEncapsulator: %c\n\tEscape control characters: %b\n\tLeave null fields empty: %b\n\tAdd column headers: %b\n",
            StringEscapeUtils.escapeJava(Character.toString(delimiter)),
            encapsulator,
            isEscapeControlChars,
            exportNullFieldsAsEmptyStrings,
            isAddColHeaders));

    buf.append("\nSelected fields:\n");
    selectedFields.forEach(
        f -> {
          buf.append("\t");
          buf.append(f);
          buf.append("\n");
        });
  }

  /**
   * Each setting reads its key from the node, with the current field value as the fallback, so
   * missing keys keep their defaults. config must be non-null because getNode is called on it.
   */
  public CsvOptions(Resources config) {
    Resources resources = config.getNode(PROPERTY_STORE_NODE_NAME);
    try {
      // The stored number is used as an ordinal. For example, 1 selects MAKE_EMPTY_STRING, while 7
      // is out of range, throws, and is caught, leaving MAKE_NULL.
      emptyFieldImportStrategy =
          EmptyFieldImportStrategy.values()[
              resources.getInteger("emptyFieldImportStrategy", emptyFieldImportStrategy.ordinal())];
    } catch (Exception e) {
      // keep the default strategy if the stored value is unusable
    }

    delimiter = resources.getChar("delimiter", delimiter);
    encapsulator = resources.getChar("encapsulator", encapsulator);
    isEscapeControlChars = resources.getBoolean("isEscapeControlChars", isEscapeControlChars);
    exportNullFieldsAsEmptyStrings =
        resources.getBoolean("exportNullFieldsAsEmptyStrings", exportNullFieldsAsEmptyStrings);
    isAddColHeaders = resources.getBoolean("isAddColHeaders", isAddColHeaders);
    noArrays = resources.getBoolean("noArrays", noArrays);
    noNestedFields = resources.getBoolean("noNestedFields", noNestedFields);
    noHeader = resources.getBoolean("noHeader", noHeader);
    parseError = resources.getBoolean("parseError", parseError);
    trimLeadingSpaces = resources.getBoolean("trimLeadingSpaces", trimLeadingSpaces);
    trimTrailingSpaces = resources.getBoolean("trimTrailingSpaces", trimTrailingSpaces);
    isUnixLF = resources.getBoolean("isUnixLF", isUnixLF);
    csvPreset = resources.getProperty("csvPreset", csvPreset);
  }

  /**
   * Keeps all field initializers. fromMap starts from this and then overwrites every field.
   */
  public CsvOptions() {}

  /**
   * Lists and arrays are copied into new containers, so adding to or replacing entries in the copy
   * leaves the source untouched. The element objects themselves are shared, and null containers
   * stay null.
   */
  public CsvOptions(CsvOptions toClone) {
    this.emptyFieldImportStrategy = toClone.emptyFieldImportStrategy;
    this.delimiter = toClone.delimiter;
    this.encapsulator = toClone.encapsulator;
    this.isEscapeControlChars = toClone.isEscapeControlChars;
    this.exportNullFieldsAsEmptyStrings = toClone.exportNullFieldsAsEmptyStrings;
    this.isAddColHeaders = toClone.isAddColHeaders;
    this.selectedFields = toClone.selectedFields != null ? new ArrayList<>(toClone.selectedFields) : null;
    this.noArrays = toClone.noArrays;
    this.noNestedFields = toClone.noNestedFields;
    this.skipFields = toClone.skipFields != null ? Arrays.copyOf(toClone.skipFields, toClone.skipFields.length) : null;
    this.ignoredFields = toClone.ignoredFields != null ? Arrays.copyOf(toClone.ignoredFields, toClone.ignoredFields.length) : null;
    this.conversionTypes = toClone.conversionTypes != null ? Arrays.copyOf(toClone.conversionTypes, toClone.conversionTypes.length) : null;
    this.noHeader = toClone.noHeader;
    this.skipLines = toClone.skipLines;
    this.csvHeaders = toClone.csvHeaders != null ? new ArrayList<>(toClone.csvHeaders) : null;
    this.overwriteHeaders = toClone.overwriteHeaders != null ? new ArrayList<>(toClone.overwriteHeaders) : null;
    this.parseError = toClone.parseError;
    this.trimLeadingSpaces = toClone.trimLeadingSpaces;
    this.trimTrailingSpaces = toClone.trimTrailingSpaces;
    this.isUnixLF = toClone.isUnixLF;
    this.csvPreset = toClone.csvPreset;
  }

  /**
   * Writes the same keys the Resources constructor reads, with the strategy stored as its ordinal.
   * skipLines, selectedFields, the header lists and the arrays are not written, so after a reload
   * they return to their defaults.
   */
  public void save(Resources config) {
    Resources resources = config.getNode(PROPERTY_STORE_NODE_NAME);
    resources.setProperty("emptyFieldImportStrategy", emptyFieldImportStrategy.ordinal());
    resources.setProperty("delimiter", delimiter);
    resources.setProperty("encapsulator", encapsulator);
    resources.setProperty("isEscapeControlChars", isEscapeControlChars);
    resources.setProperty("exportNullFieldsAsEmptyStrings", exportNullFieldsAsEmptyStrings);
    resources.setProperty("isAddColHeaders", isAddColHeaders);
    resources.setProperty("noArrays", noArrays);
    resources.setProperty("noNestedFields", noNestedFields);
    resources.setProperty("noHeader", noHeader);
    resources.setProperty("parseError", parseError);
    resources.setProperty("trimLeadingSpaces", trimLeadingSpaces);
    resources.setProperty("trimTrailingSpaces", trimTrailingSpaces);
    resources.setProperty("isUnixLF", isUnixLF);
    resources.setProperty("csvPreset", csvPreset);
  }

  public String getImportSummary() {
    // noArrays and noNestedFields are printed negated. For example, noArrays=false shows "Detect
    // arrays: true". isEscapeControlChars is labelled as unescaping here because this text
    // describes import.
    return String.format(
        "\n\tDelimiter: %s\n\tEncapsulator: %c\n\tUnescape control characters: %b\n\tHandle empty fields: %s\n\tDetect arrays: %b\n\tInfer document structure: %b\n\tTrim leading spaces: %b\n\tTrim trailing spaces: %b\n\tSkip first <n> lines: %d",
        StringEscapeUtils.escapeJava(Character.toString(delimiter)),
        encapsulator,
        isEscapeControlChars,
        emptyFieldImportStrategy.getDescription(),
        !noArrays,
        !noNestedFields,
        trimLeadingSpaces,
        trimTrailingSpaces,
        skipLines);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    CsvOptions that = (CsvOptions) o;
    // Compares every field. Arrays are compared by content through Arrays.equals, and lists
    // element by element in order.
    return delimiter == that.delimiter
        && Objects.equals(encapsulator, that.encapsulator)
        && isEscapeControlChars == that.isEscapeControlChars
        && exportNullFieldsAsEmptyStrings == that.exportNullFieldsAsEmptyStrings
        && isAddColHeaders == that.isAddColHeaders
        && noArrays == that.noArrays
        && noNestedFields == that.noNestedFields
        && noHeader == that.noHeader
        && skipLines == that.skipLines
        && parseError == that.parseError
        && trimLeadingSpaces == that.trimLeadingSpaces
        && trimTrailingSpaces == that.trimTrailingSpaces
        && isUnixLF == that.isUnixLF
        && csvPreset.equals(that.csvPreset)
        && emptyFieldImportStrategy == that.emptyFieldImportStrategy
        && Objects.equals(selectedFields, that.selectedFields)
        && Arrays.equals(skipFields, that.skipFields)
        && Arrays.equals(ignoredFields, that.ignoredFields)
        && Arrays.equals(conversionTypes, that.conversionTypes)
        && Objects.equals(csvHeaders, that.csvHeaders)
        && Objects.equals(overwriteHeaders, that.overwriteHeaders);
  }

  @Override
  public int hashCode() {
    int result = Objects.hash(
        emptyFieldImportStrategy,
        delimiter,
        encapsulator,
        isEscapeControlChars,
        exportNullFieldsAsEmptyStrings,
        isAddColHeaders,
        selectedFields,
        noArrays,
        noNestedFields,
        noHeader,
        skipLines,
        csvHeaders,
        overwriteHeaders,
        parseError,
        trimLeadingSpaces,
        trimTrailingSpaces,
        isUnixLF,
        csvPreset);
    // The arrays are hashed by content and folded in with the factor 31. Objects.hash would hash
    // array references instead, and then equal objects under Arrays.equals in equals could get
    // different hash codes.
    result = 31 * result + Arrays.hashCode(skipFields);
    result = 31 * result + Arrays.hashCode(ignoredFields);
    result = 31 * result + Arrays.hashCode(conversionTypes);
    return result;
  }

  public Map toMap() {
    Map properties = new HashMap<>();
    
    // Stored by name, unlike the ordinal used in the Resources store, so the map form does not
    // depend on constant order.
    properties.put("emptyFieldImportStrategy", emptyFieldImportStrategy.name());
    properties.put("delimiter", delimiter);
    properties.put("encapsulator", encapsulator);
    properties.put("isEscapeControlChars", isEscapeControlChars);
    properties.put("exportNullFieldsAsEmptyStrings", exportNullFieldsAsEmptyStrings);
    properties.put("isAddColHeaders", isAddColHeaders);
    // The lists go into the map as they are, not copied.
    properties.put("selectedFields", selectedFields);
    properties.put("noArrays", noArrays);
    properties.put("noNestedFields", noNestedFields);
    
    // A null array is written as an empty array so fromMap can cast it without a null check. A
    // null array therefore comes back from fromMap as an empty one.
    if (skipFields == null) {
      properties.put("skipFields", new Boolean[]{});
    } else {
      properties.put("skipFields", skipFields);
    }
    
    if (ignoredFields == null) {
      properties.put("ignoredFields", new Boolean[]{});
    } else {
      properties.put("ignoredFields", ignoredFields);
    }
    
    if (conversionTypes == null) {
      properties.put("conversionTypes", Collections.emptyList());
    } else {
      // Each conversion type is written by name. fromMap maps the names back with
      // ConversionType.valueOf.
      List convList = new ArrayList<>();
      for (ConversionType conv : conversionTypes) {
        convList.add(conv.name());
      }
      properties.put("conversionTypes", convList);
    }
    
    properties.put("noHeader", noHeader);
    properties.put("skipLines", skipLines);
    
    if (csvHeaders == null) {
      properties.put("csvHeaders", Collections.emptyList());
    } else {
      properties.put("csvHeaders", csvHeaders);
    }
    
    if (overwriteHeaders == null) {
      properties.put("overwriteHeaders", Collections.emptyList());
    } else {
      properties.put("overwriteHeaders", overwriteHeaders);
    }
    
    properties.put("parseError", parseError);
    properties.put("trimLeadingSpaces", trimLeadingSpaces);
    properties.put("trimTrailingSpaces", trimTrailingSpaces);
    properties.put("isUnixLF", isUnixLF);
    properties.put("csvPreset", csvPreset);
    
    return properties;
  }
  
  public static CsvOptions fromMap(Map properties) {
    // Expects every key that toMap writes. A missing boolean, char or int key unboxes null and
    // throws NullPointerException, and a missing or unknown strategy name makes valueOf throw.
    EmptyFieldImportStrategy emptyFieldImportStrategy = EmptyFieldImportStrategy.valueOf((String) properties.get("emptyFieldImportStrategy"));
    char delimiter = (char) properties.get("delimiter");
    Character encapsulator = (Character) properties.get("encapsulator");
    boolean isEscapeControlChars = (boolean) properties.get("isEscapeControlChars");
    boolean exportNullFieldsAsEmptyStrings = (boolean) properties.get("exportNullFieldsAsEmptyStrings");
    boolean isAddColHeaders = (boolean) properties.get("isAddColHeaders");
    List selectedFields = (List) properties.get("selectedFields");
    boolean noArrays = (boolean) properties.get("noArrays");
    boolean noNestedFields = (boolean) properties.get("noNestedFields");
    Boolean[] skipFields = (Boolean[]) properties.get("skipFields");
    Boolean[] ignoredFields = (Boolean[]) properties.get("ignoredFields");
    // The entry must be a list of constant names. An unknown name throws IllegalArgumentException
    // from valueOf.
    ConversionType[] conversionTypes = ((List<String>) properties.get("conversionTypes")).stream()
                                                                                         .map(ConversionType::valueOf)
                                                                                         .toArray(ConversionType[]::new);
    boolean noHeader = (boolean) properties.get("noHeader");
    int skipLines = (int) properties.get("skipLines");
    List csvHeaders = (List) properties.get("csvHeaders");
    List overwriteHeaders = (List) properties.get("overwriteHeaders");
    boolean parseError = (boolean) properties.get("parseError");
    boolean trimLeadingSpaces = (boolean) properties.get("trimLeadingSpaces");
    boolean trimTrailingSpaces = (boolean) properties.get("trimTrailingSpaces");
    boolean isUnixLF = (boolean) properties.get("isUnixLF");
    String csvPreset = (String) properties.get("csvPreset");

    CsvOptions options = new CsvOptions();
    options.emptyFieldImportStrategy = emptyFieldImportStrategy;
    options.delimiter = delimiter;
    options.encapsulator = encapsulator;
    options.isEscapeControlChars = isEscapeControlChars;
    options.exportNullFieldsAsEmptyStrings = exportNullFieldsAsEmptyStrings;
    options.isAddColHeaders = isAddColHeaders;
    // Lists and arrays are taken from the map by reference, so the new options share them with the
    // map.
    options.selectedFields = selectedFields;
    options.noArrays = noArrays;
    options.noNestedFields = noNestedFields;
    options.skipFields = skipFields;
    options.ignoredFields = ignoredFields;
    options.conversionTypes = conversionTypes;
    options.noHeader = noHeader;
    options.skipLines = skipLines;
    options.csvHeaders = csvHeaders;
    options.overwriteHeaders = overwriteHeaders;
    options.parseError = parseError;
    options.trimTrailingSpaces = trimTrailingSpaces;
    options.trimLeadingSpaces = trimLeadingSpaces;
    options.isUnixLF = isUnixLF;
    options.csvPreset = csvPreset;
    
    return options;
  }


  /**
   * Registers the converter and maps the element name "CsvOptions" to this class on the given
   * XStream instance.
   */
  public static void registerConverters(XStream xstream) {
    xstream.registerConverter(new CsvOptionsConverter());
    xstream.aliasType("CsvOptions", CsvOptions.class);
  }
}
