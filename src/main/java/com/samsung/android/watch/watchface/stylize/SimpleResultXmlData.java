/*
 * Keeps a watch face's chosen candidate for each settings item in a result XML document, checked
 * against a settings XML read from assets. Settings items, candidates and defaults are parsed once
 * per process into static tables shared by all instances. Each instance loads its own result
 * document from a memory buffer or from a file in app storage; when that file is missing, a
 * default asset picked by product model and SKU is copied there first. Callers read and change
 * selections by name or index, then call save, which writes the document and broadcasts a reload
 * that other monitoring instances act on.
 */
package com.samsung.android.watch.watchface.stylize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SemSystemProperties;
import android.util.Xml;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.android.watch.watchface.util.WFLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implementation of IResultXmlData.
 * It performs parsing/writing from/to the result XML file and also parses the settings.xml file.
 * Changes are announced to other instances through a local broadcast.
 */
public class SimpleResultXmlData implements IResultXmlData {
    /**
     * Local broadcast action sent by save and notifyResultXmlUpdated; receivers registered in
     * monitorResultXmlChanges filter on it.
     */
    private static final String ACTION_RELOAD = "com.samsung.android.watch.watchface.RELOAD";
    private static final String EXTRA_INSTANCE_ID = "instanceId";
    /**
     * Sender id used by notifyResultXmlUpdated; instance ids start at 1, so it never equals any
     * mId and every monitoring instance reloads.
     */
    private static int COMPANION_ID = -2;
    /**
     * Process-wide counter for instance ids; each constructor takes the current value and advances
     * it, so the first instance gets 1 and the next 2.
     */
    private static int NEXT_ID = 1;
    /**
     * Id this instance puts into its own reload broadcasts so its receiver can ignore them; -1 is
     * also what the receiver reads when no id was sent.
     */
    private int mId = -1;

    private Context mContext = null;
    /**
     * Optional per-model and per-SKU default result XMLs, consulted only when no buffer is set and
     * the result file does not exist yet.
     */
    private List<ResultXmlForModelAndSKU> defaultResultXmlForSKU = null;
    private String mSettingsXmlFilepath = null;
    private String mResultXmlFilepath = null;
    private String mResultXmlFullPath = null;
    /**
     * When non-null, load reads the result XML from this buffer and skips all file handling.
     */
    private ResultXmlBuffer mResultXmlBuffer = null;

    /**
     * Parsed result document; setSelectedCandidate edits it in place and save serialises it.
     */
    private Document mResultDoc = null;

    private ArrayList<String> mItemSelections = new ArrayList<String>();
    /**
     * Item name to selected candidate id; the getters read this map and reload compares its old
     * and new contents.
     */
    private HashMap<String, String> mItemSelectionMap = new HashMap<String, String>();
    /**
     * Item name to its Selection element, so a change can write the id attribute into the DOM that
     * save persists.
     */
    private HashMap<String, Element> mItemSelectionNodeMap = new HashMap<String, Element>();
    /**
     * Result element under the document root; new Item elements are appended here for items that
     * have no Selection yet.
     */
    private Element resultNode = null;

    private BroadcastReceiver mReloadBroadcastReceiver = null;
    private ArrayList<ResultXmlUpdateListener> mResultXmlUpdateListeners = new ArrayList<>();

    public interface ResultXmlUpdateListener {
        public void updatedSelections(List<String> selections);
    }

    /**
     * Pairs a default result XML asset with the model prefix and SKU it applies to.
     */
    public static class ResultXmlForModelAndSKU {
        private String name;
        private String resultXmlPath;
        private String modelPrefix;
        private String sku;

        public ResultXmlForModelAndSKU(String name, String resultXmlPath, String modelPrefix, String sku) {
            this.name = name;
            this.resultXmlPath = resultXmlPath;
            this.modelPrefix = modelPrefix;
            this.sku = sku;
        }

        public String getName() {
            return this.name;
        }
        public String getResultXmlPath() {
            return this.resultXmlPath;
        }
        public String getModelPrefix() {
            return this.modelPrefix;
        }
        public String getSku() {
            return this.sku;
        }

        /**
         * Prefix match, so a prefix "AB" matches model codes "AB123" and "ABXYZ"; an empty prefix
         * matches every model.
         */
        boolean isModelMatched(String productModelCode) {
            return productModelCode.startsWith(this.modelPrefix);
        }
        /**
         * Exact, case-sensitive match against the two-character SKU cut from the product code.
         */
        boolean isSkuMatched(String productSku) {
            return this.sku.equals(productSku);
        }
    }

    /*
     * This constructor gets the asset file path for the result XML
     */
    public SimpleResultXmlData(Context context, String settingsXmlFilepath, String resultXmlFilepath) {
        mId = getId();
        mContext = context;

        mSettingsXmlFilepath = settingsXmlFilepath;

        // make a copy from resultXmlFilepath if needed
        mResultXmlFilepath = resultXmlFilepath;
        // For "result.xml" this gives "<files dir>/result.xml"; mResultXmlFilepath keeps the asset
        // name that is copied there when the file is missing.
        mResultXmlFullPath = mContext.getFilesDir() + File.separator + resultXmlFilepath;
        // Parses settings before any load; only the first instance in the process actually reads
        // the file.
        loadSettingsXml();
    }

    /*
     * This constructor gets a memory buffer for the result XML
     */
    public SimpleResultXmlData(Context context, String settingsXmlFilepath, ResultXmlBuffer resultXmlBuffer) {
        mId = getId();
        mContext = context;
        mSettingsXmlFilepath = settingsXmlFilepath;
        // No file paths are set here, so load reads only from the buffer.
        mResultXmlBuffer = resultXmlBuffer;
        loadSettingsXml();
    }

    /**
     * Takes effect on the next load or reload; the current document is not re-read.
     */
    public void setResultXmlBuffer(ResultXmlBuffer resultXmlBuffer) {
        mResultXmlBuffer = resultXmlBuffer;
    }

    private int getId() {
        return NEXT_ID++;
    }

    private static final String TAG = "SimpleResultXmlData";

    private static final String TAG_SETTINGS = "Settings";
    private static final String TAG_XML_REVISION_VERSION = "XMLRevisionVersion";
    private static final String TAG_ITEM = "Item";
    private static final String TAG_SELECTION = "Selection";

    private static final String TAG_RESULT = "Result";

    private static final String ATTRIBUTE_ITEM_NAME = "name";
    private static final String ATTRIBUTE_SELECTION_ID = "id";
    private static final String ATTRIBUTE_SELECTION_DEFAULT = "default";

    /**
     * Settings item names in file order; an item's position here is the selection index used by
     * the int-based methods.
     */
    private static ArrayList<String> settingsItemSelections = new ArrayList<String>();
    /**
     * Item name to candidate ids in file order; a candidate's position in its list is its
     * candidate index.
     */
    private static HashMap<String, ArrayList<String>> settingsItemCandidates = new HashMap<String, ArrayList<String>>();
    /**
     * key is a settings item name, data is candidate name which is set as default value.
     */
    private static HashMap<String, String> settingsItemDefaultCandidate = new HashMap<>();
    /**
     * Last integer parsed from the XMLRevisionVersion text; stays 0 if the tag is absent or its
     * text is not a number.
     */
    private static int settingsXmlVersion = 0;
    /**
     * Set only after a parse without exception, so the static tables are filled once per process
     * and later instances reuse them even if given another settings path.
     */
    private static boolean settingsItemLoaded = false;

    /**
     * Walks the settings XML with a pull parser, using tag to know the enclosing element, so Item
     * counts only inside Settings and Selection only inside Item. Example: <Settings><Item
     * name="c"><Selection id="a"/><Selection id="b" default="true"/></Item></Settings> yields item
     * c with candidates [a, b] and default b.
     */
    private void loadSettingsXml() {
        try {
            if (settingsItemLoaded == false) {
                WFLog.i(TAG, "start loading settings.xml");

                InputStream inputStream = mContext.getAssets().open(mSettingsXmlFilepath);

                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(inputStream, null);

                int eventType = parser.getEventType();
                String itemName = null;

                ArrayList<String> itemCandidates = null;

                // parser states: outside any tag of interest, inside the version tag,
                // inside Settings, inside an Item
                final int none = 0;
                final int version = 1;
                final int settings = 2;
                final int item = 3;

                int tag = none;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;

                        case XmlPullParser.START_TAG:
                            String tagName = parser.getName();

                            if (tagName.equals(TAG_XML_REVISION_VERSION)) {
                                tag = version;
                            } else if (tagName.equals(TAG_SETTINGS)) {
                                tag = settings;
                            } else if (tag == settings && tagName.equals(TAG_ITEM)) {
                                // The item name is registered at its start tag, but its candidate
                                // list is stored only when its end tag arrives.
                                itemName = parser.getAttributeValue(null, ATTRIBUTE_ITEM_NAME);
                                settingsItemSelections.add(itemName);
                                itemCandidates = new ArrayList<String>();
                                tag = item;
                            } else if (tag == item && tagName.equals(TAG_SELECTION)) {
                                String candidateName = parser.getAttributeValue(null,ATTRIBUTE_SELECTION_ID);
                                itemCandidates.add(candidateName);
                                String isDefault = parser.getAttributeValue(null,ATTRIBUTE_SELECTION_DEFAULT);
                                // Only the literal "true" marks a default; if several candidates
                                // carry it, the last one wins.
                                if (isDefault != null && isDefault.equals("true")) {
                                    settingsItemDefaultCandidate.put(itemName, candidateName);
                                }
                            }
                            break;

                        case XmlPullParser.TEXT:
                            // Only text inside the version tag is parsed; its end tag resets the
                            // state, so text after it is ignored.
                            if (tag == version) {
                                String xmlVersionText = parser.getText();
                                try {
                                    settingsXmlVersion = Integer.parseInt(xmlVersionText);
                                    WFLog.i(TAG, "settingsXmlVersion:" + settingsXmlVersion);
                                } catch (NumberFormatException e) {
                                    WFLog.e(TAG,"wrong versionText:" + xmlVersionText);
                                }
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            tagName = parser.getName();
                            // Closing an Item returns to the Settings state so the next Item is
                            // recognised; closing Settings or the version tag returns to none.
                            if (tag == item && tagName.equals(TAG_ITEM)) {
                                settingsItemCandidates.put(itemName, itemCandidates);
                                WFLog.i(TAG,"loaded item:" + itemName + " ["+ itemCandidates.size() + "] candidates");
                                itemCandidates = null;
                                tag = settings;
                            } else if ((tag == settings && tagName.equals(TAG_SETTINGS)) || (tag == version && tagName.equals(TAG_XML_REVISION_VERSION))) {
                                tag = none;
                            }
                            break;
                    }
                    eventType = parser.next();
                }
                inputStream.close();
                WFLog.i(TAG,"finished loading settings.xml");
                // Reached only without exceptions; on parse or IO errors the flag stays false and
                // the stack trace is printed.
                settingsItemLoaded = true;
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook called after each successful parse, once the selection maps are filled, so subclasses
     * can read more data from the document.
     */
    protected void onLoadingResultXml(Document doc) {
    }

    /**
     * Returns the first direct element child with the given tag name, skipping text and deeper
     * descendants; null for a null element or no match.
     */
    protected static Element getChild(Element element, String name) {
        if (element == null) return null;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && name.equals(child.getNodeName())) {
                return (Element) child;
            }
        }
        return null;
    }

    /**
     * Used only by a later load that finds the result file missing.
     */
    public void setMoreDefaultResultXmlForSKU(List<ResultXmlForModelAndSKU> modelAndSKU) {
        defaultResultXmlForSKU = modelAndSKU;
    }
    /**
     * Parses the chosen source and replaces the in-memory selections; call it before the getters,
     * and reload calls it again to pick up changes.
     */
    @Override
    public void load() {
        InputStream inputStream = openInputStream();
        loadResultXml(inputStream);
    }

    /**
     * Item names that reload always reports to listeners, whether or not they changed; subclasses
     * fill it.
     */
    protected ArrayList<String> reloadForceSelections = new ArrayList<>();

    /**
     * Chooses the input: the buffer when set, otherwise the result file, created from an asset
     * first if absent; returns null if the file still cannot be opened.
     */
    private InputStream openInputStream() {
        InputStream inputStream = null;

        WFLog.i(TAG,"prepare loading result.xml");

        if (mResultXmlBuffer != null) {
            inputStream = new ByteArrayInputStream(mResultXmlBuffer.getBuffer().getBytes());
        } else {
            File resultXml = new File(mResultXmlFullPath);

            if (!resultXml.exists()) {
                // Starts with the constructor's asset path and keeps it unless a model and SKU
                // entry matches.
                String selectedDefaultResultXmlPath = mResultXmlFilepath;
                try {
                    if (defaultResultXmlForSKU != null) {
                        WFLog.i(TAG, "check defaultResultXmlForSKU!!");
                        String productCode = SemSystemProperties.get("ril.product_code");
                        if (productCode == null || productCode.isEmpty()) {
                            WFLog.i(TAG, "failed to get product code!!");
                        } else {
                            String modelLocalCode = null;
                            String sku = null;
                            try {
                                // Characters 3 to 7 give the model part and 8 to 9 the SKU;
                                // "ABCDEFGHIJKL" gives model "DEFGH" and SKU "IJ". A code shorter
                                // than 10 characters throws here and keeps the default asset.
                                modelLocalCode = productCode.substring(3,8);
                                sku = productCode.substring(8,10);
                            } catch (StringIndexOutOfBoundsException e) {
                                WFLog.e(TAG, "failed to get the Model & SKU code!!");
                            }
                            if (modelLocalCode != null && sku != null && !(modelLocalCode.isEmpty() || sku.isEmpty())) {
                                WFLog.i(TAG, "Model and SKU confirmed!!");
                                for (int i = 0; i < defaultResultXmlForSKU.size(); i++) {
                                    ResultXmlForModelAndSKU candidate = defaultResultXmlForSKU.get(i);
                                    // The first entry in list order whose prefix and SKU both
                                    // match wins.
                                    if (candidate.isModelMatched(modelLocalCode) && candidate.isSkuMatched(sku)) {
                                        WFLog.i(TAG, "name[" + candidate.getName() + "] is selected for this Model & SKU!!");
                                        selectedDefaultResultXmlPath = candidate.getResultXmlPath();
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Copies the chosen asset to the file so later loads and saves use the copy; a
                    // failure is logged and the method still tries to open the file.
                    try (InputStream initialInputStream = mContext.getAssets().open(selectedDefaultResultXmlPath);
                         FileOutputStream initialOutputStream = new FileOutputStream(mResultXmlFullPath)) {
                        com.samsung.android.watch.watchface.util.File.copy(initialInputStream, initialOutputStream);
                        initialOutputStream.flush();
                    }
                } catch (Exception e) {
                    WFLog.e(TAG, "Failed to open " + selectedDefaultResultXmlPath + " in the asset!!" );
                    e.printStackTrace();
                }
            }

            try {
                inputStream = new FileInputStream(mResultXmlFullPath);
            } catch (Exception e) {
                WFLog.i(TAG, e.toString());
            }
        }
        return inputStream;
    }


    /**
     * Parses the whole stream as DOM, then rebuilds the selection maps from the Result element.
     * Exceptions are printed and swallowed; if parsing fails, the clears are never reached and the
     * previous document and selections remain.
     */
    private void loadResultXml(InputStream resultXmlInputStream) {
        try {
            WFLog.i(TAG, "start loading result.xml");

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            mResultDoc = documentBuilder.parse(resultXmlInputStream);

            // Cleared so items dropped from the file disappear, letting reload report them as
            // changed.
            mItemSelections.clear();
            mItemSelectionMap.clear();
            mItemSelectionNodeMap.clear();

            // Result must be a direct child of the root element.
            resultNode = getChild(mResultDoc.getDocumentElement(), TAG_RESULT);
            loadResultItemSelections(resultNode);
            onLoadingResultXml(mResultDoc);

            WFLog.i(TAG, "finished loading result.xml");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each direct Item child, records the id of its first direct Selection; items without one
     * are logged and left out of the maps.
     */
    private void loadResultItemSelections(Element resultNode) {
        for (Node child = resultNode.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && child.getNodeName().equals(TAG_ITEM)) {
                Element itemNode = (Element) child;
                String itemName = itemNode.getAttribute(ATTRIBUTE_ITEM_NAME);
                Element selection = getChild(itemNode, TAG_SELECTION);
                if (selection != null) {
                    String selectionId = selection.getAttribute(ATTRIBUTE_SELECTION_ID);
                    WFLog.i(TAG,"itemName:" + itemName + " selectionId:" + selectionId);
                    mItemSelections.add(itemName);
                    mItemSelectionMap.put(itemName, selectionId);
                    mItemSelectionNodeMap.put(itemName, selection);
                } else {
                    WFLog.e(TAG,"itemName:" + itemName + " doesn't have child Selection!!");
                }
                // Called for every Item, with selection null when the Item has none.
                onLoadingResultXmlItemSelectionElement(itemName, itemNode, selection);
            }
        }
    }

    protected void onLoadingResultXmlItemSelectionElement(String itemName,Element itemNode,Element selection) {
    }

    /**
     * Lets code without an instance make every monitoring instance reload, such as after the
     * result file was written elsewhere.
     */
    public static void notifyResultXmlUpdated(Context context) {
        Intent intent = new Intent(ACTION_RELOAD);
        intent.putExtra(EXTRA_INSTANCE_ID, COMPANION_ID);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Serialises the whole document over the result file, then broadcasts this instance's id so
     * other monitoring instances reload while this one, already current, ignores it. On error it
     * logs and sends nothing.
     */
    @Override
    public void save() {
        try {
            // DOMSource is the source from the document to be saved.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // result represents the output the result will be written to.
            StreamResult streamResult = new StreamResult(new File(mResultXmlFullPath));
            transformer.transform(new DOMSource(mResultDoc), streamResult);

            {
                Intent intent = new Intent(ACTION_RELOAD);
                intent.putExtra(EXTRA_INSTANCE_ID, mId);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        } catch (Exception e) {
            WFLog.i(TAG, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns the item's position in settings order, or -1 if settings did not list it; with
     * duplicate names the first position is returned.
     */
    @Override
    public int getSelectionId(String itemName) {
        for (int i = 0;i < settingsItemSelections.size(); i++) {
            if (itemName.equals(settingsItemSelections.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the candidate id the result document holds for the item, or null if there is no
     * Selection for it.
     */
    @Override
    public String getSelectedCandidate(String selection) {
        return mItemSelectionMap.get(selection);
    }

    /**
     * Converts a settings index to the selected candidate's index. Example: candidates [red,
     * green, blue] and result green give 1; result pink or missing with default blue gives 2; -1
     * if neither is found.
     */
    @Override
    public int getSelectedCandidate(int selectionId) {
        String selection = settingsItemSelections.get(selectionId);
        String candidate = getSelectedCandidate(selection);
        ArrayList<String> candidates = settingsItemCandidates.get(selection);
        if (candidates != null) {
            for (int i = 0; i < candidates.size(); i++) {
                if (candidates.get(i).equals(candidate)) {
                    return i;
                }
            }
            WFLog.i(TAG,"candidate for selection[" + selection + "(" + Integer.toString(selectionId) + ")] not found!!");
        } else {
            WFLog.i(TAG,"selection[" + selection + "(" + Integer.toString(selectionId) + ")] not found!!");
        }
        // Fallback when the stored candidate is absent or unknown: the default from settings, if
        // any.
        String defaultCandidate = settingsItemDefaultCandidate.get(selection);
        if (candidates != null) {
            for (int i = 0; i < candidates.size(); i++) {
                if (candidates.get(i).equals(defaultCandidate)) {
                    WFLog.e(TAG, "get default candidate[" + defaultCandidate + "] for selection[" + selection + "]");
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Changes the map and the DOM but not the file; save must follow to persist and notify others.
     * Returns false for a null or unchanged candidate.
     */
    @Override
    public boolean setSelectedCandidate(String selection, String candidate) {
        WFLog.i(TAG,"setSelectedCandidate() selection:" + selection + " candidate:" + candidate);

        if (candidate == null) {
            WFLog.e(TAG,"candidate is null!!");
        } else if (!candidate.equals(getSelectedCandidate(selection))) {
            mItemSelectionMap.put(selection, candidate);
            Element selectionElement = mItemSelectionNodeMap.get(selection);
            // An existing Selection is edited in place; otherwise a new Item with a Selection is
            // appended under Result and remembered so later changes reuse it.
            if (selectionElement != null) {
                selectionElement.setAttribute(ATTRIBUTE_SELECTION_ID, candidate);
            } else if (resultNode != null) {
                Element itemElement = mResultDoc.createElement(TAG_ITEM);
                itemElement.setAttribute(ATTRIBUTE_ITEM_NAME, selection);
                resultNode.appendChild(itemElement);

                selectionElement = mResultDoc.createElement(TAG_SELECTION);
                selectionElement.setAttribute(ATTRIBUTE_SELECTION_ID, candidate);
                itemElement.appendChild(selectionElement);

                mItemSelectionNodeMap.put(selection, selectionElement);
                WFLog.i(TAG, "added new Item/Selection element");
            }
            // True even when neither a Selection nor Result exists, in which case only the map
            // changed.
            return true;
        }
        return false;
    }

    /**
     * Maps both indexes through the settings tables; returns false if settings hold no candidates
     * for the item.
     */
    @Override
    public boolean setSelectedCandidate(int selectionId, int candidateId) {
        String selection = settingsItemSelections.get(selectionId);
        ArrayList<String> candidates = settingsItemCandidates.get(selection);
        boolean result = false;
        if (candidates != null) {
            result = setSelectedCandidate(selection, candidates.get(candidateId));
        }
        return result;
    }

    /**
     * Passing true registers one receiver, and repeat calls keep the existing one; false
     * unregisters it and clears the field.
     */
    public void monitorResultXmlChanges(boolean monitor) {
        if (monitor) {
            if (mReloadBroadcastReceiver == null) {
                mReloadBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (ACTION_RELOAD.equals(intent.getAction())) {
                            int id = intent.getIntExtra(EXTRA_INSTANCE_ID, -1);
                            WFLog.i(TAG, "id:" + id + " mId:" + mId);
                            // Ignores this instance's own saves and broadcasts without an id.
                            if (id != -1 && id != mId) {
                                reload();
                            }
                        }
                    }
                };
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mReloadBroadcastReceiver, new IntentFilter(ACTION_RELOAD));
            }
        } else if (mReloadBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReloadBroadcastReceiver);
            mReloadBroadcastReceiver = null;
        }
    }

    /**
     * Re-reads the source and notifies listeners with items whose selection changed, vanished or
     * appeared, plus reloadForceSelections; nothing is sent when that list is empty.
     */
    public void reload() {
        WFLog.i(TAG,"reload!!");
        // The copy is needed because load clears and refills the same map.
        HashMap<String,String> oldItemSelections = (HashMap<String, String>) mItemSelectionMap.clone();
        load();
        ArrayList<String> updatedSelections = new ArrayList<>();
        for (Map.Entry<String,String> e : oldItemSelections.entrySet()) {
            String key = e.getKey();
            String oldData = e.getValue();
            String newData = mItemSelectionMap.get(key);
            WFLog.i(TAG, "key:" + key + " old:" + oldData + " new:" + newData);
            // newData is null when the item vanished, which counts as a change. Example: old
            // {hands: a}, new {hands: b, dial: c} reports [hands, dial].
            if (!oldData.equals(newData)) {
                WFLog.i(TAG, " changed key:" + key);
                updatedSelections.add(key);
            }
        }

        for (String key : mItemSelectionMap.keySet()) {
            if (!oldItemSelections.containsKey(key)) {
                WFLog.i(TAG, "new key:" + key);
                updatedSelections.add(key);
            }
        }

        // Forced keys are added without duplicates; if any exist, listeners are called on every
        // reload.
        for (String key : reloadForceSelections) {
            if (!updatedSelections.contains(key)) {
                updatedSelections.add(key);
            }
        }

        if (!updatedSelections.isEmpty()) {
            notifyChangedSelections(updatedSelections);
        }
    }

    /**
     * Every listener receives the same list instance.
     */
    private void notifyChangedSelections(ArrayList<String> updatedSelections) {
        for (ResultXmlUpdateListener listener :mResultXmlUpdateListeners) {
            listener.updatedSelections(updatedSelections);
        }
    }

    /**
     * contains uses equals, so the same listener is never added twice.
     */
    public void addResultXmlUpdateListener(ResultXmlUpdateListener listener) {
        if (!mResultXmlUpdateListeners.contains(listener)) {
            mResultXmlUpdateListeners.add(listener);
        }
    }

    public void delResultXmlUpdateListener(ResultXmlUpdateListener listener) {
        if (mResultXmlUpdateListeners.contains(listener)) {
            mResultXmlUpdateListeners.remove(listener);
        }
    }
}
