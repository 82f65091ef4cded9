/*
 * Fixed registry of the permitted message classes and their wire names. TYPE_NAMES is built when
 * the interface initializes, by reading each class's static TYPE field through
 * MessageTypes.getTypeName. It depends on MESSAGE_TYPES, which is declared earlier and so already
 * holds a value. A listed class without a TYPE field makes that initialization throw.
 */
package chat.message;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.pf.common.gson.Gsonlizable;

import java.util.Set;

import extra.ExtraMessages;
import ycl.socket.msg.CaptionMessage;
import ycl.socket.msg.HostMessage;

@Gsonlizable
public interface Message2 {
    Set<Class<? extends Message2>> MESSAGE_TYPES = ImmutableSet.<Class<? extends Message2>>of(
            SystemMessage.class,
            HostMessage.class,
            ChatMessage.class,
            BulletMessage.class,
            GiftMessage.class,
            HeartMessage.class,
            CaptionMessage.class,
            ExtraMessages.ExtraMessage.class
    );

    Set<String> TYPE_NAMES = FluentIterable.from(MESSAGE_TYPES).transform(new Function<Class<? extends Message2>, String>() {
        @Override
        public String apply(final Class<? extends Message2> input) {
            return MessageTypes.getTypeName(input);
        }
    }).toSet();
}
