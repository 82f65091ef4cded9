/*
 * Reads a JSON batch with a timestamp and a list of message envelopes. It exposes the envelopes'
 * messages as one iterable, and toString prints the batch back as JSON.
 */
package app.msgpack;

import chat.message.MessageTypes;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import chat.IncomingMessage;

import app.util.Iterables2;

import java.io.InvalidObjectException;
import java.util.Collections;
import java.util.List;

@Gsonlizable
public final class MessagePack {
  /**
   * Callers see InvalidObjectException for malformed JSON; other runtime exceptions from Gson
   * propagate unchanged.
   */
  public static MessagePack fromJson(String json) throws InvalidObjectException {
    try {
      return MessageTypes.GSON.fromJson(json, MessagePack.class);
    } catch (JsonSyntaxException e) {
      throw new InvalidObjectException("invalid JSON");
    }
  }

  // Not a constant expression, so the value written by Gson is not inlined.
  @SerializedName("timestamp")
  public final long timeMs = Long.valueOf(Long.MIN_VALUE).longValue();

  /**
   * Read from the message entries of the JSON; an absent key leaves the immutable empty list.
   */
  private final List<IncomingMessage.Envelope> message = Collections.emptyList();

  private MessagePack() {
  }

  @SuppressWarnings("unchecked")
  public Iterable<? extends IncomingMessage> messages() {
    return Iterables2.wrap(Iterables2.concatAll(message));
  }

  @Override
  public String toString() {
    return "\"MessagePack\":" + MessageTypes.GSON.toJson(this);
  }
}
