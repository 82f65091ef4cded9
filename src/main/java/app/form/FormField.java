package app.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Equality and hashing both come from toXml(), so mutating a field changes its hash. Don't mutate
 * one while it sits in a hash-based collection.
 */
public class FormField {
    public final List<FormOption> options = new ArrayList<FormOption>();
    public final List<String> values = new ArrayList<String>();
    // Field data.
    public String description;
    public String label;
    public String type;
    public boolean required = false;
    public String variable;




    /**
     * Leaves type null, unlike the no-argument constructor, which defaults to "fixed".
     */
    public FormField(String variable)
    {
        this.variable = variable;
    }

    public FormField() {
        this.type = "fixed";
    }

    @Override
    public int hashCode()
    {
        return this.toXml().hashCode();
    }


    /**
     * Value must be non-null: equals and hashCode dereference it without a check.
     */
    public static class FormOption {
        public String label;
        public final String value;

        public FormOption(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public XmlStringBuilder toXml() {
            XmlStringBuilder xml = new XmlStringBuilder();
            xml.halfOpenElement("option");

            xml.optAttribute("label", getLabel());
            xml.rightAngleBracket();

            xml.element("value", getValue());


            xml.closeElement("option");
            return xml;
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == null)
            return false;

            if (o == this) {
            return true;
            }

            // Uses exact class, so an instance of a subclass never equals a plain option.
            if (o.getClass() != getClass()) {
            return false;
            }
            FormOption opt = (FormOption)o;
            if (!this.value.equals(opt.value)) {
            return false;
            }
            // A null label compares equal to an empty one.
            String label1 = this.label == null ? "" : this.label;
            String label2 = opt.label == null ? "" : opt.label;
            if (!label1.equals(label2)) {
            return false;
            }
            return true;
        }


        @Override
        public int hashCode() {
            // Example: value "a" (hash 97) gives (97 + 37) * 37 = 4958. A null label adds 0, and
            // so does "", matching equals.
            int result = (this.value.hashCode() + 37) * 37;
            return result + (this.label == null ? 0 : this.label.hashCode());
        }

        public String getLabel() {
            return this.label;
        }

        public String getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            // May return null when no label was set.
            return getLabel();
        }
    }

    /**
     * Adds an option to this form field.
     *
     * @param option the option to add
     */
    public void addOption(FormField.FormOption option)
    {
        // Lists are guarded by their own monitor. Lock the same object when changing options so
        // copies in getOptions stay consistent.
        synchronized (this.options)
        {
             this.options.add(option);
        }
    }

    /**
     * Adds a new value.
     *
     *
     */
    public void addValue(String value)
    {
        synchronized (this.values)
        {
             this.values.add(value);
        }
    }

    /**
     * Returns the available options that can be chosen for this form field.
     *
     * @return an unmodifiable copy of the options of this form field.
     */
    public List<FormField.FormOption> getOptions()
    {
        synchronized (this.options)
        {
             // Returns a snapshot, so options added later never appear in a list already returned.
             return Collections.unmodifiableList(new ArrayList(this.options));
        }
    }

    /**
     * Returns true if the passed in object is equal to this FormField.
     *
     * @param obj
     *            The object to test for equality.
     * @return true if the object is equal to this FormField.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof FormField)) {
            return false;
        }

        FormField other = (FormField) obj;

        // Fields with the same content are equal even when they are different instances.
        return toXml().equals(other.toXml());
    }

    /**
     * Returns the values of the field.
     *
     * @return an unmodifiable copy of the values.
     */
    public List<String> getValues()
    {
        synchronized (this.values)
        {
             // Snapshot copy. Callers can't add values through it, and later additions don't show
             // up in it.
             return Collections.unmodifiableList(new ArrayList(this.values));
        }
    }

    /**
     * Returns a flag that indicates if an answer is required for the field.
     *
     * @return a flag that indicates if an answer is required for the field.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Returns the field type.
     *
     * @return the field type.
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the displayable name for this field.
     *
     * @return the displayable name for this field.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns the variable name, or <tt>null</tt> if none was defined.
     *
     * @return the variable name, or <tt>null</tt> if none was defined.
     */
    public String getVariable() {
        return variable;
    }

    /**
     * Returns the description of the field, or <tt>null</tt> if none was defined.
     *
     * @return the description of the field or <tt>null</tt> if none was defined.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Sets the description for this form field.
     * 
     *
     * @param description
     *            a description for this form field
     */
    public void setDescription(String description)
    {
         this.description = description;
    }

    /**
     * Sets whether this field is required for the completed form.
     *
     * @param required
     *            Whether this field is required for the completed form.
     */
    public void setRequired(boolean required)
    {
         this.required = required;
    }

    /**
     * Sets the label for this form field.
     * 
     *
     * @param label
     *            the label for this form field
     */
    public void setLabel(String label)
    {
         this.label = label;
    }

    /**
     * Sets the type of this form field.
     *
     * @param type
     *            the type of this form field
     */
    public void setType(String type)
    {
         this.type = type;
    }

    /**
     * Builds the XML representation of this <code>FormField</code>.
     *
     * @return the XML builder holding this field.
     */
    public XmlStringBuilder toXml()
    {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.halfOpenElement("field");
        xml.optAttribute("label", getLabel());
        xml.optAttribute("var", getVariable());
        xml.optAttribute("type", getType());
        xml.rightAngleBracket();

        xml.optElement("desc", getDescription());

        xml.condEmptyElement(isRequired(),"required");

        // Iterates snapshots, so values or options added concurrently don't disturb serialization.
        for (String value : getValues()) 
        {
            xml.element("value",value);           
        }  
        for (FormField.FormOption option : getOptions()) 
        {
            xml.append(option.toXml());            
        }

        xml.closeElement("field");

        return xml;
    }

}
