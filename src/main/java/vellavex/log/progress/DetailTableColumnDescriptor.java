package vellavex.log.progress;

import java.util.function.Function;

/**
 * One detail-table column: header, width, and the function that turns a row element into cell
 * text.
 */
public class DetailTableColumnDescriptor {

   private String _header;
   private int _width;
   private Function<Object, String> _labelProviderGetText;

   /**
    * Constructor.
    *
    * @param header The title of the column.
    * @param width  The width of the column.
    */
   public DetailTableColumnDescriptor(String header, int width) {
      // Default text is String.valueOf, so a null element shows as "null".
      this(header, width, String::valueOf);
   }

   /**
    * Constructor.
    *
    * @param header                   The title of the column.
    * @param width                    The width of the column.
    * @param labelProviderGetText     The label provider method to get the text from an object.
    */
   public DetailTableColumnDescriptor(String header, int width, Function<Object, String> labelProviderGetText) {
      _header = header;
      _labelProviderGetText = labelProviderGetText;
      _width = width;
   }

   public final String getHeader() {
      return _header;
   }

   public final int getWidth() {
      return _width;
   }

   public final Function<Object, String> getLabelProviderGetText() {
      return _labelProviderGetText;
   }

}
