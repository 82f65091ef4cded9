/*
 * Builds the UI info and room data of a downloaded SKU from the dfp.xml and room.xml files in its
 * folder. Each parse first fills the result with default image paths inside that folder. It then
 * loads the XML with the platform DOM parser and finds the sku elements that sit directly under a
 * skus element and whose guid attribute equals the metadata's SKU guid. Their child elements then
 * override fields. Room parsing passes every child node to applyRoomNode, which dispatches by
 * element name to one helper per element kind, all writing into the shared SkuData and its
 * sub-items. Any failure is rethrown, so callers get either a filled result or an exception.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.io.IO;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import com.google.common.base.Throwables;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SkuInfoParser {
    /**
     * Maps a field name read from XML to a metadata value: "skuName" gives the SKU name and
     * "vendor" the effective vendor. Any other name, for example "price", gives an empty string.
     */
    public static String getMetadataField(@NonNull SkuMetadata metadata, @NonNull String value) {
        String result = "";
        if (TextUtils.equals(value, "skuName")) {
            result = metadata.getSkuName();
        }

        if (TextUtils.equals(value, "vendor")) {
            result = metadata.getEffectiveVendor();
        }

        return result;
    }

    @NonNull
    public static SkuInfo.SkuUiInfo parseDfp(@NonNull SkuMetadata metadata, @NonNull File skuFolder) {
        String skuPath = skuFolder.getPath();
        return parseDfpXml(metadata, skuPath, joinPath(skuPath, "dfp.xml"));
    }

    @NonNull
    public static SkuInfo.SkuData parseRoom(@NonNull SkuMetadata metadata, @NonNull File skuFolder) {
        String skuPath = skuFolder.getPath();
        return parseRoomXml(metadata, skuPath, joinPath(skuPath, "room.xml"));
    }

    @NonNull
    public static String joinPath(@NonNull String path, @NonNull String subPath) {
        return path + '/' + subPath;
    }

    @NonNull
    public static SkuInfo.SkuUiInfo parseDfpXml(
            @NonNull SkuMetadata metadata,
            @NonNull String skuPath,
            @NonNull String xmlPath) {

        // These defaults stay in place when dfp.xml names no image of that kind; each points at a
        // fixed file name in the SKU folder.
        SkuInfo.SkuUiInfo result = new SkuInfo.SkuUiInfo(
                joinPath(skuPath, "logo.png"),
                joinPath(skuPath, "try_16to9.jpg"),
                joinPath(skuPath, "try_4to3.jpg")
        );

        FileInputStream stream = null;
        try {
            stream = new FileInputStream(xmlPath);
            // A fresh factory with default settings is built on each call; normalize() merges
            // adjacent text nodes but keeps the whitespace-only text nodes between elements.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
            doc.getDocumentElement().normalize();

            // getElementsByTagName searches the whole tree, so skus elements at any depth are
            // visited in document order.
            NodeList skusList = doc.getElementsByTagName("skus");
            for (int i = 0, iCount = skusList.getLength(); i < iCount; ++i) {
                Element sku = (Element) skusList.item(i);

                NodeList skuChildren = sku.getChildNodes();
                for (int j = 0, jCount = skuChildren.getLength(); j < jCount; ++j) {
                    Node skuChild = skuChildren.item(j);

                    // Only direct element children named sku count; text and comment nodes between
                    // them fail the node-type check.
                    if (skuChild.getNodeType() == Node.ELEMENT_NODE && skuChild.getNodeName().equals("sku")) {
                        Element e = (Element) skuChild;
                        // If several sku elements match the guid, each is applied in turn, and
                        // later ones overwrite fields set by earlier ones.
                        if (e.getAttribute("guid").equals(metadata.getSkuGuid())) {
                            NodeList children = e.getChildNodes();


                            for (int k = 0, kCount = children.getLength(); k < kCount; ++k) {
                                Node child = children.item(k);
                                // Text and comment nodes report names such as "#text", so only
                                // elements reach the casts below.
                                if (child.getNodeName().equals("image")) {
                                    Element imageElement = (Element) child;
                                    String imageName = imageElement.getAttribute("name");
                                    String path = joinPath(skuPath, imageElement.getAttribute("path"));

                                    // Image names other than these three are ignored; a matching
                                    // name replaces the default with the path attribute resolved
                                    // against the SKU folder.
                                    switch (imageName) {
                                        case "logo": {
                                            result.logoPath = path;
                                            break;
                                        }
                                        case "try_16to9": {
                                            result.try16to9 = path;
                                            break;
                                        }
                                        case "try_4to3": {
                                            result.try4to3 = path;
                                            break;
                                        }
                                    }
                                } else if (child.getNodeName().equals("button")) {
                                    Element buttonElement = (Element) child;
                                    String name = buttonElement.getAttribute("name");
                                    String action = buttonElement.getAttribute("action");

                                    switch (name) {
                                        case "product_right": {
                                            result.rightProduct = action;

                                            // The title is read only when it is the very first
                                            // child node; if a text node such as indentation comes
                                            // first, the product name JSON stays unset.
                                            Node productChild = buttonElement.getChildNodes().item(0);
                                            if (productChild != null && productChild.getNodeName().equals("title")) {
                                                PanelDataCenter.DeprecatedLocalizedText text = new PanelDataCenter.DeprecatedLocalizedText(productChild);

                                                result.rightProductNameJson = text.toJson().toString();
                                            }
                                            break;
                                        }
                                        case "product_try_it": {
                                            result.tryItProduct = action;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure here (a missing file, malformed XML, a node of an unexpected type) goes
            // through Throwables.b and its result is thrown. No partially filled result is returned.
            throw Throwables.propagate(e);
        } finally {
            // This runs on both success and failure; stream is still null when opening the file
            // threw.
            IO.closeQuietly(stream);
        }

        return result;
    }

    @NonNull
    public static SkuInfo.SkuData parseRoomXml(
            @NonNull SkuMetadata metadata,
            @NonNull String skuPath,
            @NonNull String xmlPath) {

        // Defaults for the five SKU-level images, replaced when room.xml lists an image of the
        // same name.
        SkuInfo.SkuData result = new SkuInfo.SkuData(
                joinPath(skuPath, "logo.png"),
                joinPath(skuPath, "menu.png"),
                joinPath(skuPath, "menu_popup_n.png"),
                joinPath(skuPath, "consultation_16to9.jpg"),
                joinPath(skuPath, "consultation_4to3.jpg")
        );

        FileInputStream stream = null;
        try {
            stream = new FileInputStream(xmlPath);
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("skus");
            for (int i = 0, count = nList.getLength(); i < count; ++i) {
                Element sku = (Element) nList.item(i);

                NodeList children = sku.getChildNodes();
                for (int j = 0, countJ = children.getLength(); j < countJ; ++j) {
                    Node child = children.item(j);

                    if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("sku")) {
                        Element e = (Element) child;

                        final String skuGuid = e.getAttribute("guid");
                        if (skuGuid.equals(metadata.getSkuGuid())) {
                            NodeList nodes = e.getChildNodes();
                            for (int k = 0, countK = nodes.getLength(); k < countK; ++k) {
                                // Every child node, including whitespace text nodes, goes to
                                // applyRoomNode, which ignores names it does not handle.
                                applyRoomNode(nodes.item(k), skuPath, result, metadata);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Guava's propagate rethrows RuntimeExceptions and Errors unchanged and wraps checked
            // ones, such as IOException or SAXException, in a RuntimeException.
            throw Throwables.propagate(e);
        } finally {
            IO.closeQuietly(stream);
        }

        return result;
    }

    // ========================================== Base =========================================
    public static void applyRoomNode(@NonNull Node node, @NonNull String skuPath, @NonNull SkuInfo.SkuData result, @NonNull SkuMetadata metadata) {
        // Text and comment nodes report names such as "#text", which match no case, so only
        // elements reach the helpers that cast to Element.
        String name = node.getNodeName();
        switch (name) {
            case "button": {
                applyRoomButton(node, result);
                break;
            }
            case "color_reference": {
                applyColorReference(node, skuPath, result);
                break;
            }
            case "display_color": {
                applyDisplayColor(node, result);
                break;
            }
            case "image": {
                applyImage(node, skuPath, result);
                break;
            }
            case "input": {
                applyInput(node, result);
                break;
            }
            case "text": {
                applyText(node, result, metadata);
                break;
            }
        }
    }

    // ========================================== button =========================================
    public static void applyRoomButton(@NonNull Node node, @NonNull SkuInfo.SkuData result) {
        Element buttonElement = (Element) node;

        String name = buttonElement.getAttribute("name");
        String action = buttonElement.getAttribute("action");
        String image = buttonElement.getAttribute("image");

        // These two fields are written for every button, whatever its name, so after parsing they
        // hold the values of the last button in document order.
        result.skuStrings.roomButtonAction = action;
        result.skuStrings.roomButtonImage = image;

        switch (name) {
            case "product_left": {
                result.skuStrings.skuLeftProduct = action;

                // As in parseDfpXml, the localized title is taken only from the very first child
                // node.
                Node productChild = buttonElement.getChildNodes().item(0);
                if (productChild != null && productChild.getNodeName().equals("title")) {
                    PanelDataCenter.DeprecatedLocalizedText text = new PanelDataCenter.DeprecatedLocalizedText(productChild);
                    result.skuStrings.skuLeftProductNameJson = text.toJson().toString();
                }
                break;
            }
            case "product_right": {
                result.skuStrings.skuRightProduct = action;

                Node productChild = buttonElement.getChildNodes().item(0);
                if (productChild != null && productChild.getNodeName().equals("title")) {
                    PanelDataCenter.DeprecatedLocalizedText text = new PanelDataCenter.DeprecatedLocalizedText(productChild);
                    result.skuStrings.skuRightProductNameJson = text.toJson().toString();
                }
                break;
            }
            // The promo icon field takes the button's action attribute, not its image attribute.
            case "room_promo_icon": {
                result.skuStrings.skuRoomPromoIcon = action;
                break;
            }
        }
    }

    // ========================================== color_reference =========================================
    public static void applyColorReference(@NonNull Node node, @NonNull String skuPath, @NonNull SkuInfo.SkuData result) {
        Element colorElement = (Element) node;
        String id = colorElement.getAttribute("id");
        String thumb = colorElement.getAttribute("thumbnail");
        String thumbPath = joinPath(skuPath, thumb);
        // A repeated id overwrites the earlier thumbnail path.
        result.skuStrings.colorReferenceIdToThumbnailPath.put(id, thumbPath);
    }

    // ========================================== display_color =========================================
    public static void applyDisplayColor(@NonNull Node node, @NonNull SkuInfo.SkuData result) {
        Element displayElement = (Element) node;

        String guid = displayElement.getAttribute("item_guid");
        String colors = displayElement.getAttribute("color_list");
        // The raw color_list attribute string is stored unparsed in collagePath of the sub-item
        // for item_guid.
        result.getOrCreateSubItem(guid).collagePath = colors;
    }

    // ========================================== image =========================================
    public static void applyImage(@NonNull Node node, @NonNull String skuPath, @NonNull SkuInfo.SkuData result) {
        Element imageElement = (Element) node;

        String name = imageElement.getAttribute("name");
        // Every image path is resolved relative to the SKU folder; names outside the switch are
        // ignored.
        String path = joinPath(skuPath, imageElement.getAttribute("path"));

        switch (name) {
            case "sku_thumbnail": {
                result.skuStrings.skuThumbnailPath = path;
                break;
            }
            case "item_thumbnail": {
                // Item-level images are keyed by item_guid and stored on that sub-item; the other
                // names set SKU-level fields.
                String guid = imageElement.getAttribute("item_guid");
                result.getOrCreateSubItem(guid).thumbnailPath = path;
                break;
            }
            case "item_thumbnail_indexed": {
                String guid = imageElement.getAttribute("item_guid");
                result.getOrCreateSubItem(guid).indexedThumbnailPath = path;
                break;
            }
            case "logo": {
                result.skuStrings.skuLogoPath = path;
                break;
            }
            case "logo_square": {
                result.skuStrings.skuLogoSquarePath = path;
                break;
            }
            case "menu": {
                result.skuStrings.skuMenuPath = path;
                break;
            }
            case "menu_popup_n": {
                result.skuStrings.skuMenuPopupPath = path;
                break;
            }
            case "consultation_16to9": {
                result.skuStrings.skuConsultation16to9 = path;
                break;
            }
            case "consultation_4to3": {
                result.skuStrings.skuConsultation4to3 = path;
                break;
            }
        }
    }

    // ========================================== input =========================================
    public static void applyInput(@NonNull Node node, @NonNull SkuInfo.SkuData result) {
        Element inputElement = (Element) node;

        String name = inputElement.getAttribute("name");
        String guid = inputElement.getAttribute("item_guid");
        String hidden = inputElement.getAttribute("hidden");
        // Each slider name routes the same hidden attribute into a different boolean of the
        // sub-item. Boolean.parseBoolean gives true only for "true" in any letter case:
        // hidden="TRUE" gives true, while "1", "yes" or a missing attribute give false. A sub-item
        // is fetched only when a name matches.
        if ("item_intensity_slider".equals(name)) {
            result.getOrCreateSubItem(guid).visible = Boolean.parseBoolean(hidden);
        }
        if ("item_radius_slider".equals(name)) {
            result.getOrCreateSubItem(guid).preview = Boolean.parseBoolean(hidden);
        }
        if ("item_hidden_intensity_slider".equals(name)) {
            result.getOrCreateSubItem(guid).hidden = Boolean.parseBoolean(hidden);
        }
        if ("item_shine_intensity_slider".equals(name)) {
            result.getOrCreateSubItem(guid).sample = Boolean.parseBoolean(hidden);
        }
        if ("item_ombre_lineoffset_slider".equals(name)) {
            result.getOrCreateSubItem(guid).shopping = Boolean.parseBoolean(hidden);
        }
        if ("item_ombre_range_slider".equals(name)) {
            result.getOrCreateSubItem(guid).cached = Boolean.parseBoolean(hidden);
        }
    }

    // ========================================== text =========================================
    public static void applyText(@NonNull Node node, @NonNull SkuInfo.SkuData result, @NonNull SkuMetadata metadata) {
        Element textElement = (Element) node;

        String name = textElement.getAttribute("name");
        switch (name) {
            case "template_guid": {
                // Collage entries are keyed by the subitem_guid attribute, unlike the other cases,
                // which read item_guid.
                String guid = textElement.getAttribute("subitem_guid");
                String value = textElement.getAttribute("value");
                result.skuStrings.subItemToCollage.put(guid, value);
                break;
            }
            case "item_name": {
                String guid = textElement.getAttribute("item_guid");
                String value = textElement.getAttribute("value");

                result.getOrCreateSubItem(guid).popupPath = value;
                break;
            }
            case "item_long_name": {
                String guid = textElement.getAttribute("item_guid");
                String value = textElement.getAttribute("value");

                result.getOrCreateSubItem(guid).label = value;
                break;
            }
            case "menu": {
                String value = textElement.getAttribute("path");
                // With path "vendor", a non-empty source vendor and a stored brand id, the menu
                // text is the source vendor, and the inner break leaves the switch early.
                // Otherwise, for example when hasBrandId() is false, control falls through to
                // getMetadataField, which returns the effective vendor.
                if ("vendor".equals(value)) {
                    if (!TextUtils.isEmpty(metadata.getSourceVendor())) {
                        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
                            result.skuStrings.skuMenuThumb = metadata.getSourceVendor();
                            break;
                        }
                    }
                }

                result.skuStrings.skuMenuThumb = getMetadataField(metadata, value);
                break;
            }
            case "menu_popup_n": {
                String value = textElement.getAttribute("path");
                // There is no source-vendor override here: the popup text always comes from
                // getMetadataField, so "vendor" gives the effective vendor.
                result.skuStrings.skuMenuPopupNThumb = getMetadataField(metadata, value);
                break;
            }
        }
    }
}
