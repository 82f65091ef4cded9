/*
 * Lists placement kinds, each holding the lowercase string that getType returns.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

public enum CrossType{
    /**
     * The stored string need not match the constant name: YMK_LAUNCHER_TITLE reports
     * "ymk_launcher_tile".
     */
    YMK_LAUNCHER_TITLE("ymk_launcher_tile"),
    YMK_RESULT_PAGE("ymk_result_page"),
    YMK_LOBBY_YCP_FRAME("ymk_lobby_frame"),
    YMK_LOBBY_YCP_STICKER("ymk_lobby_sticker"),
    YMK_LOBBY_NAIL("ymk_lobby_nail"),
    YMK_SHARE("ymk_share");

    private final String type;

    CrossType(String tp){
        this.type = tp;
    }

    public String getType(){
        return this.type;
    }
}
