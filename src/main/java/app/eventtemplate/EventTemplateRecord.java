package app.eventtemplate;

import android.content.ContentValues;

public class EventTemplateRecord {

  public final String eventId;
  public final String templateGuid;

  public EventTemplateRecord(String eventId, String templateGuid) {
    this.eventId = eventId;
    this.templateGuid = templateGuid;
  }

  /** The event is a makeup item: its id, -1 when the event id is not a number. */
  public long getId() {
    try {
      return Long.parseLong(eventId);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /**
   * Keys must match the EventId and TemplateGUID columns the DAO filters on.
   */
  public ContentValues toContentValues() {
    final ContentValues ret = new ContentValues();
    ret.put("EventId", eventId);
    ret.put("TemplateGUID", templateGuid);
    return ret;
  }

}
