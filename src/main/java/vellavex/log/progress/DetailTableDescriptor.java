package vellavex.log.progress;

import java.util.List;
import java.util.function.Function;

/**
 * Table Definition for a Detail Table.
 *
 */
public class DetailTableDescriptor {

   private String _label;
   /**
    * Stored as given and replaceable through setInput; the content provider turns it into rows.
    */
   private List<? extends Object> _input;
   private int _heightHint;
   private Function<Object, Object[]> _contentProviderGetElements;
   private List<DetailTableColumnDescriptor> _columnDescriptors;

   /**
    * Constructor of Detail Table using the default content provider.
    *
    * @param label pluralized title which will be shown above the table. Should end with ":".
    * @param input The input elements for the table.
    * @param heightHint The height hint of the control.
    * @param columnDescriptors the list of column definition.
    */
   public DetailTableDescriptor(final String label, List<? extends Object> input, int heightHint,
         List<DetailTableColumnDescriptor> columnDescriptors) {
      // The default content provider accepts a List or an Object[].
      this(label, input, heightHint, DetailTableDescriptor::defaultContentProviderGetElements, columnDescriptors);
   }

   /**
    * Constructor of Detail Table.
    *
    * @param label pluralized title which will be shown above the table. Should end with ":".
    * @param input The input elements for the table.
    * @param heightHint The height hint of the control.
    * @param contentProviderGetElements the function to be used as a content provider's getElements
    *           method.
    * @param columnDescriptors the list of column definition.
    */
   public DetailTableDescriptor(final String label, List<? extends Object> input, int heightHint,
         Function<Object, Object[]> contentProviderGetElements,
         List<DetailTableColumnDescriptor> columnDescriptors) {
      _label = label;
      _input = input;
      _contentProviderGetElements = contentProviderGetElements;
      _heightHint = heightHint;
      _columnDescriptors = columnDescriptors;
   }

   public final String getLabel() {
      return _label;
   }

   public final List<? extends Object> getInput() {
      return _input;
   }

   public final void setInput(final List<? extends Object> input) {
      _input = input;
   }

   public final int getHeightHint() {
      return _heightHint;
   }

   public final Function<Object, Object[]> getContentProviderGetElements() {
      return _contentProviderGetElements;
   }

   public final List<DetailTableColumnDescriptor> getColumnDescriptors() {
      return _columnDescriptors;
   }

   /**
    * Contains the default implementation of a content provider's getElements behavior. Supports
    * {@linkplain List} and {@linkplain Object}[].
    *
    * @param inputElement input element
    * @return elements array
    */
   private static Object[] defaultContentProviderGetElements(Object inputElement) {
      // A List is copied into a new array. An Object[] is returned as is, so later changes to that
      // array show in the table. Anything else, including null, yields an empty array.
      if (inputElement instanceof List<?>) {
         return ((List<?>) inputElement).toArray();
      }
      if (inputElement instanceof Object[]) {
         return (Object[]) inputElement;
      }
      return new Object[] {};
   }

}
