/*
 * Maps API versions to integer codes; fromCode scans values() in declaration order and returns
 * null when no constant has the given code.
 */
package unnamed;

/**
 * API のバージョン
 */
public enum ApiVersion {
    Mixed(0),
    V1(1),
    V2(2),
    ;

    public int code;

    ApiVersion(int code) {
        this.code = code;
    }

    public static ApiVersion fromCode(int code) {
        for (ApiVersion apiVersion : values()) {
            if (apiVersion.code == code) {
                return apiVersion;
            }
        }
        return null;
    }
}
