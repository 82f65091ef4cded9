/*
 * Pulls the data form out of an XMPP message and builds the form to send back. fromPacket returns
 * null when the message carries no form or when the form has reported data. buildResponse copies
 * only the fields that carry values for a submit form and returns any other form unchanged.
 */
package app.form;

import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;

import app.dataform.DataForm;

public class DataFormWrapper {
    public DataForm form;

    public DataFormWrapper(DataForm form) {
        this.form = form;
    }

    public static DataFormWrapper fromPacket(Message packet) {
        // Looks up the extension by element "x" in namespace "jabber:x:data".
        ExtensionElement ext = packet.getExtensionElement("x", "jabber:x:data");
        if (ext == null) {
            return null; // if the DataForm does not exist
        }

        // Assumes that extension is a DataForm; any other type makes this cast throw
        // ClassCastException.
        DataForm form = (DataForm) ext;

        if (form.getReportedData() != null) {
            return null;
        }

        return new DataFormWrapper(form);
    }

    public DataForm buildResponse() {
        if (isSubmitForm()) {
            // getTitle returns the form's type, so here the new DataForm is built with "submit".
            DataForm df = new DataForm(getTitle());

            // Only fields that carry values are copied
            for (FormField formField : getFields()) {
                // A field with no values is left out of the response.
                if (formField.getValues().size() > 0) {
                    df.addField(formField);
                }
            }

            return df;
        }

        // A form that is not a submit form is returned as the same object, not a copy.
        return form;
    }

    public List<FormField> getFields() {
        return form.getFields();
    }

    public String getTitle() {
        return form.getType();
    }

    public final boolean isSubmitForm() {
        if ("submit".equals(form.getType())) {
            return true;
        }
        return false;
    }
}
