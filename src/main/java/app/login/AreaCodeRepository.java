package app.login;

/**
 * Process-wide holder of the calling codes the server allows for phone sign-in
 * (/passport/area_code_list). Null until a list is saved; the login screens fetch it while it is
 * empty and the area-code picker filters its rows by it.
 */
public class AreaCodeRepository {
    private static final AreaCodeRepository INSTANCE = new AreaCodeRepository();

    private int[] allowedCodes;

    private AreaCodeRepository() {
    }

    public static AreaCodeRepository getInstance() {
        return INSTANCE;
    }

    public synchronized void saveAllowedCodes(int[] codes) {
        this.allowedCodes = codes == null ? null : codes.clone();
    }

    public synchronized int[] getAllowedCodes() {
        return allowedCodes;
    }

    public synchronized boolean hasAreaCodes() {
        return allowedCodes != null && allowedCodes.length > 0;
    }
}
