/*
 * Logs a rating-card event, version "4", built from an operation, a rating and the place where the
 * card appeared. Each Operation constant supplies its own string by overriding getName.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.Map;

public class YMKRatingCardEvent extends FlurryEvent {
   
   public static enum Source {
      LIVECAM("livecam"),
      FEATUREROOM("featureroom");

      public final String name;

      private Source(String name) {
         this.name = name;
      }
   }

   public static enum Operation {
      SHOW {
         @Override
         public String getName() {
            return "show";
         }
      },
      RATE {
         @Override
         public String getName() {
            return "rate";
         }
      },
      BACK {
         @Override
         public String getName() {
            return "back";
         }
      },
      WRITE_REVIEW {
         @Override
         public String getName() {
            return "write_review";
         }
      },
      SEND_FEEDBACK {
         @Override
         public String getName() {
            return "send_feedback";
         }
      };

      private Operation() {
      }

      public abstract String getName();
   }
   
   public YMKRatingCardEvent(Operation operation, int rating, Source source) {
      super("YMK_Rating_Card", "4");
      Map<String, String> params = newOperationParams(operation.getName());
      // Only positive ratings are recorded: a rating of 4 adds "4", while 0 or a negative value
      // leaves the rating key out.
      if (rating > 0) {
         params.put("rating", String.valueOf(rating));
      }

      // source must be non-null, since its name field is read.
      params.put("source", source.name);
      mergeSessionParams(params);
   }
}
