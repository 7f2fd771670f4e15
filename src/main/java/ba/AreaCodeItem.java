package ba;

/**
 * One calling-code row of the area-code picker, read from a "code:name:short name:index key"
 * entry of the country-code arrays. The first row of each index group carries the group header.
 */
public class AreaCodeItem {
    private final String code;
    private final String name;
    private final String shortName;
    private final String indexKey;
    private boolean header;

    public AreaCodeItem(String code, String name, String shortName, String indexKey) {
        this(code, name, shortName, indexKey, false);
    }

    public AreaCodeItem(String code, String name, String shortName, String indexKey, boolean header) {
        this.code = code;
        this.name = name;
        this.shortName = shortName;
        this.indexKey = indexKey;
        this.header = header;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getIndexKey() {
        return indexKey;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
