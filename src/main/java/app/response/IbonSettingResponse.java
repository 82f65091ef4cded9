/*
 * On an OK reply, reads the "result" object for a list of collage strings and two URLs; for any
 * other status these fields stay null.
 */
package app.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IbonSettingResponse extends ApiResponse {
  public List<String> collages;
  public String htmlUrl;
  public String htmlPackUrl = null;

  public IbonSettingResponse(String json) throws IOException, JSONException {
    super(json);
    if (status != YMKNetworkAPI.ResponseStatus.OK) {
      htmlPackUrl = null;
      return;
    }
    loadSettings();
  }

  /**
   * The "collages" key and both URL keys are required, and a missing one throws JSONException out
   * of the constructor. Only the Model.parseList conversion is guarded: if it fails, the error is
   * logged, collages stays null, and the URLs are still read.
   */
  public final void loadSettings() throws IOException, JSONException {
    JSONObject json = this.json.getJSONObject("result");
    JSONArray collageArray = json.getJSONArray("collages");
    try {
      collages = Model.parseList(String.class, collageArray);
    } catch (Exception e) {
      Log.debugThrowable("GetIbonSettingResponse", "parse ibon setting exception", e);
    }
    htmlPackUrl = json.getString("htmlPackURL");
    htmlUrl = json.getString("htmlURL");
  }

  public List<String> getCollages() {
    return collages;
  }

  public String getHtmlPackUrl() {
    return htmlPackUrl;
  }

  public String getHtmlUrl() {
    return htmlUrl;
  }
}
