package app.dataform;

import androidx.annotation.Nullable;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

import java.util.ArrayList;
import java.util.List;

import app.form.FormField;

/**
 * A data form (XEP-0004: the x element of jabber:x:data) a chat packet carries: its type (form,
 * submit, cancel, result), its fields and, in a result, the fields it reports.
 */
public class DataForm implements ExtensionElement {
    private final String type;
    private final List<FormField> fields = new ArrayList<>();
    @Nullable
    private List<FormField> reportedData;

    public DataForm(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public List<FormField> getFields() {
        synchronized (fields) {
            return new ArrayList<>(fields);
        }
    }

    public void addField(FormField field) {
        synchronized (fields) {
            fields.add(field);
        }
    }

    /** The fields a result reports, null when the form reports none. */
    @Nullable
    public List<FormField> getReportedData() {
        return reportedData;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "jabber:x:data";
    }

    @Override
    public XmlStringBuilder toXML(XmlEnvironment environment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute("type", type);
        xml.rightAngleBracket();
        for (FormField field : getFields()) {
            xml.append(field.toXml());
        }
        xml.closeElement(this);
        return xml;
    }
}
