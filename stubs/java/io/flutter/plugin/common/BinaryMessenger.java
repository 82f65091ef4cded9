// Stand-in for the Flutter embedding (io.flutter; not served by the registry). There is no Dart side
// here: messages sent to Flutter get the empty (null) reply Flutter gives when nothing listens.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a message on a channel; reply gets null when no handler answers. */
    void send(String channel, Object message, BasicMessageChannel.Reply<Object> reply);

    void setMessageHandler(String channel, BasicMessageChannel.MessageHandler<Object> handler);
}
