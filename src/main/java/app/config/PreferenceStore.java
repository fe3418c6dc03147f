/*
 * Stores device and machining settings as typed values in the private "AppPreferences"
 * shared-preferences file, using the context given at construction. Each setter writes one key
 * through an editor and apply(), which updates the in-memory values at once and writes to disk in
 * the background, so a getter called right after sees the new value. Getters return 0 for unset
 * keys, except hole_site_force, which defaults to 200. Setters and getters must agree on key and
 * type, since getInt on a key stored with another type throws.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    public Context context;

    public PreferenceStore(Context context){
        this.context = context;
    }

    /**
     * 设置自动绘制数据
     */
    public  void setAutoKnife(boolean showAutoKnife) {
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a boolean under show_auto_knife, the key isAutoKnife reads, which returns
        // false when nothing was saved.
        editor.putBoolean("show_auto_knife", showAutoKnife);
        editor.apply();
    }

    /**
     * 设置LED型号
     */
    public void setLedModel(boolean xp4OrXp3) {
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The boolean goes to show_led_model exactly as passed; which model true selects is up to
        // callers.
        editor.putBoolean("show_led_model", xp4OrXp3);
        editor.apply();
    }

    /**
     * 设置滚轮型号
     */
    public void setRollModel(boolean xp4OrXp3) {
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Saved under show_roll_model, a separate key from the LED flag, so the two can differ.
        editor.putBoolean("show_roll_model", xp4OrXp3);
        editor.apply();
    }

    /**
     * 得到自动绘制设置
     */
    public boolean isAutoKnife() {
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        return prefs.getBoolean("show_auto_knife",false);
    }


    /**
     * 获取材料ID 默认值 0
     */
    public int getMaterialId() {
        int materialId = 0;
        try {
            SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
            // Unlike the other getters, this one catches any exception, such as a non-int value
            // under use_material_id, and then returns 0.
            materialId = prefs.getInt("use_material_id",0);
        } catch (Exception e) {
        }
        return materialId;
    }

    /**打标的固定内孔内应力孔x
     *  设置值
     */
    public void setXHolePositionTension(int xNumber){
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // x_hole_position_tension and y_hole_position_tension are separate int keys, each read
        // back with default 0.
        editor.putInt("x_hole_position_tension", xNumber);
        editor.apply();
    }

    /**
     * 打标的固定内孔内应力孔x 得到值
     */
    public int getXHolePositionTension(){
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        return prefs.getInt("x_hole_position_tension",0);
    }


    /**打标的固定内孔内应力孔Y
     * 设置值
     */
    public void setYHolePositionTension(int yNumber){
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("y_hole_position_tension", yNumber);
        editor.apply();
    }

    /**
     * 获取用打标的固定内孔内应力孔Y
     */
    public int getYHolePositionTension(){
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        return prefs.getInt("y_hole_position_tension",0);
    }

    /**
     * 设置材料ID
     */
    public void setMaterialId(int id){
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Written under use_material_id, the key getMaterialId reads.
        editor.putInt("use_material_id", id);
        editor.apply();
    }

    /**
     * 设置夹具X位置
     */
    public void setXClampingOffset(int id){
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Clamping offsets go to x_clamping_offset and y_clamping_offset; getXClampingOffset and
        // getYClampingOffset return 0 until set.
        editor.putInt("x_clamping_offset", id);
        editor.apply();
    }
    /**
     * 设置夹具Y 位置
     */
    public void setYClampingOffset(int id){
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("y_clamping_offset", id);
        editor.apply();
    }

    /**
     * 设置型腔模板A Y向偏移
     */
    public void setAYOffset(int i){
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // a_y_offset and b_y_offset hold the A and B template offsets; each getter returns 0 when
        // unset.
        editor.putInt("a_y_offset", i);
        editor.apply();
    }
    /**
     * 设置型腔模板B Y向偏移
     */
    public void setBYOffset(int id){
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("b_y_offset", id);
        editor.apply();
    }

    /**
     * 设置切刀压力调节值  整数
     */
    public void setHoleSiteForce(int v){
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Any int is stored as given, with no range check here.
        editor.putInt("hole_site_force", v);
        editor.apply();
    }
    /**
     * 得到夹具X位置
     */
    public int getXClampingOffset(){
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        // Returns whatever int was last applied, negative values included, since nothing limits
        // the stored number.
        return prefs.getInt("x_clamping_offset",0);
    }
    /**
     * 得到夹具Y 位置
     */
    public int getYClampingOffset(){
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        return prefs.getInt("y_clamping_offset",0);
    }

    /**
     * 得到型腔模板A Y向偏移
     */
    public int getAYOffset(){
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        return prefs.getInt("a_y_offset",0);
    }
    /**
     * 得到型腔模板B Y向偏移
     */
    public int getBYOffset(){
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        return prefs.getInt("b_y_offset",0);
    }

    /**
     * 得到切刀压力调节值  整数 默认值 200
     */
    public int getHoleSiteForce(){
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        // 200, not 0, is returned when hole_site_force has never been set, so a fresh install
        // reads 200.
        return prefs.getInt("hole_site_force",200);
    }

}
