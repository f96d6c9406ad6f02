/*
 * Static helpers that write objects, images and byte arrays as XML through XMLPrintWriter and read
 * them back through XMLableReader. Objects are written with their runtime class name in a class
 * attribute. Readers load that class reflectively with a no-arg constructor and then let the new
 * instance read its own content; readXMLable first remaps some legacy package names. Images are
 * written as PNG bytes encoded into a text node, while deprecatedReadImage decodes an older raw
 * four-bytes-per-pixel layout sized by width and height attributes. Generic values go through the
 * shared Object_Tokenizer and Object_XML_Writer_Finder, keyed by a t type attribute.
 */
package com.fr.general.xml;

import com.fr.base.BaseObjectTokenizer;
import com.fr.general.BaseObjectXMLWriterFinder;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriter;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLEncodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import javax.xml.stream.XMLStreamException;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;

/**
 * 普通工具类，与解析相关的方法
 */
public class GeneralXMLTools {
    /**
     * tokener
     */
    public static ObjectTokenizer Object_Tokenizer = new BaseObjectTokenizer();
    /**
     * objectXMLWriterFinder
     */
    public static ObjectXMLWriterFinder Object_XML_Writer_Finder = new BaseObjectXMLWriterFinder();

    /**
     * 将XMLWriter对象转变成字符窜
     *
     * @param w XMLWriter对象
     */ 
    public static String writeXMLableAsString(XMLWriter w) {
        // Produces a standalone R element; the class attribute is added only for a non-null
        // writer, and a null writer yields a bare R element.
        StringWriter strw = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(strw, false);
        writer.startTAG("R");
        String className = w == null ? null : w.getClass().getName();
        if(StringUtils.isNotBlank(className)){
            writer.attr("class", className);
        }
        if (w != null) {
            w.writeXML(writer);
        }
        writer.end();
        writer.flush();
        writer.close();
        // The StringWriter holds the whole text only after end and flush, so its buffer is read
        // last.
        return strw.getBuffer().toString();
    }

    /**
     * 读取字符窜里面的XML对象
     *
     * @param str 字符窜，记录XML语句
     * @param r   XML可读对象
     * @return XML可读对象
     */
    public static XMLReadable readStringAsXMLable(String str, XMLReadable r) {
        try {
            // A parse failure is logged and r is still returned, possibly partly filled, so the
            // return value does not show whether reading succeeded.
            XMLableReader reader = XMLableReader.createXMLableReader(str);
            reader.readXMLObject(r);
        } catch (XMLStreamException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return r;
    }

    /**
     * 读取字符窜里面的XML对象
     *
     * @param str 字符窜，记录XML语句
     * @return XML对象
     */
    public static XMLReadable readStringAsXMLable(String str) {
        // Empty input returns null without parsing.
        if(StringUtils.isEmpty(str)){
        	return null;
        }
        XMLable x = null;

        try {
            XMLableReader reader = XMLableReader.createXMLableReader(str);
            // The root's class attribute decides what to instantiate; with no class, x stays null
            // and the content is not read.
            String className = reader.getAttrAsString("class", "");
            if (StringUtils.isNotBlank(className)) {
                // The class needs an accessible no-arg constructor. Any reflection, cast or read
                // failure is logged, and either null or a partly read object is returned.
                x= (XMLable) GeneralUtils.classForName(className).newInstance();
                reader.readXMLObject(x);
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return x;
    }

    /**
     * 将XMLable对象用XMLWriter写出来
     *
     * @param writer   writer
     * @param x        XMLable
     * @param tagName 节点名字
     */
    public static void writeXMLable(XMLPrintWriter writer, XMLable x, String tagName) {
        // A null object writes nothing, not even the tag.
        if (x == null) {
            return;
        }
        String className = x.getClass().getName();
        writer.startTAG(tagName).attr("class", className);
        x.writeXML(writer);
        writer.end();
    }

    /**
     * XMLable读入件 静态方法
     *
     * @param reader 读取
     * @return XMLable，
     */
    public static XMLable readXMLable(XMLableReader reader) {
        XMLable table = null;
        String className = null;
        // Without a class attribute the element is skipped and null is returned.
        if ((className = reader.getAttrAsString("class", null)) != null) {
            try {
                // Legacy class names are remapped before loading, so data naming old packages
                // still resolves.
                className = makeCompatibleBecauseOfTransferPackage(className);
                table = (XMLable) GeneralUtils.classForName(className).newInstance();
                reader.readXMLObject(table);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return table;
    }

    /**
     * 把报表XMLable的Attr里的Package改掉, 用于兼容性
     *
     * @param oldName 之前的名字
     * @return 重定义名字
     */
    private static String makeCompatibleBecauseOfTransferPackage(String oldName) {
        // Checks run in order and the first match wins. The two suffix rules apply to any package,
        // and the narrower com.fr.chart.condition.Attr prefix is tested before the broader
        // com.fr.chart.condition one. For example, com.fr.chart.condition.AttrColor becomes
        // com.fr.chart.base.AttrColor, while com.fr.chart.condition.Foo becomes
        // com.fr.chart.chartglyph.Foo.
        if (oldName != null) {
            if (oldName.endsWith(".CustomAttr")) {
                return "com.fr.chart.chartglyph.CustomAttr";
            } else if (oldName.endsWith(".ConditionAttr")) {
                return "com.fr.chart.chartglyph.ConditionAttr";
            } else if (oldName.startsWith("com.fr.chart.plot")) {
                // replaceAll takes a regular expression, in which each dot matches any character,
                // and it replaces every occurrence, not only the leading one.
                return oldName.replaceAll("com.fr.chart.plot", "com.fr.chart.chartattr");
            } else if (oldName.startsWith("com.fr.chart.condition.Attr")) {
                return oldName.replaceAll("com.fr.chart.condition", "com.fr.chart.base");
            } else if (oldName.startsWith("com.fr.chart.condition")) {
                return oldName.replaceAll("com.fr.chart.condition", "com.fr.chart.chartglyph");
            } else if (oldName.startsWith("com.fr.privilege.filter") && !ComparatorUtils.equals(oldName, "com.fr.privilege.filter.AuthorityControlFilter")) {
                return oldName.replaceAll("com.fr.privilege.filter", "com.fr.fs.privilege.auth");
            }
        }
        return oldName;
    }

    /**
     * 读取当前元素的值
     *
     * @param reader 读取当前元素
     * @return 当前元素的值
     */
    public static String elementValue(XMLableReader reader) {
        // A missing value becomes an empty string. Every line feed is then stripped, so the text
        // a, newline, b reads as ab; carriage returns are kept.
        String value = reader.getElementValue();
        if(value == null){
            value = "";
        }
        return value.replaceAll("\\n", "");
    }

    /**
     * 读图片, 快速读图片, 读byte数组, 转成图片.
     */
    public static Image readImage(XMLableReader reader) {
        Image image = null;

        // The element text is decoded to bytes, and imageDecode then parses them; on failure null
        // is returned after logging.
        byte[] bdata = readByteArray(reader);
        try {
            image = imageDecode(bdata);
            bdata = null;
        } catch (Exception ex) {
            FRLogger.getLogger().error(ex.getMessage(), ex);
        } finally {
            bdata = null;
        }
        return image;
    }
    
    /**
     * ImageIO用的方法
     * @param image 图片
     * @return byte数组
     */
    public static byte[] imageEncode(Image image){
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	// The image is encoded as PNG into memory. Closing a ByteArrayOutputStream does not affect
    	// toByteArray, so the bytes are still returned.
    	IOUtils.writeImage(image, "png", baos);
		try {
			baos.flush();
			baos.close();
		} catch (IOException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
    	return baos.toByteArray();
    }
    
    /**
     * ImageIO用的方法
     * @param bdata byte数组
     * @return 图片
     */
    public static Image imageDecode(byte[] bdata){
    	Image image = null;
    	
    	try {
			// Decoding errors are logged and yield null rather than propagating, so callers must
			// handle a null image.
			image = IOUtils.readImage(new ByteArrayInputStream(bdata));
		} catch (IOException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		} finally {
			bdata = null;
		}
    	return image;
    }

    /**
     * 读图片, 慢速读图片(用于兼容以前版本)
     *
     * @param reader 读取
     * @return 图片
     */
    public static Image deprecatedReadImage(XMLableReader reader) {
        // A missing width or height defaults to 0, and then only an empty byte array passes the
        // size check in deprecatedDecodeImage.
        int width = reader.getAttrAsInt("width", 0);
        int height = reader.getAttrAsInt("height", 0);

        byte[] bdata = readByteArray(reader);
        try {
            return deprecatedDecodeImage(width, height, bdata);
        } catch (Exception ex) {
            FRLogger.getLogger().error(ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * Writes the legacy layout that deprecatedDecodeImage reads: four bytes per pixel in R, G, B,
     * A order, row by row. For example, pixel 0x80FF2010 becomes the bytes FF, 20, 10, 80.
     */
    private static byte[] deprecatedEncodeImage(Image image) {
        // Waits for the image to load, because AWT reports a width or height of -1 until loading
        // is done.
        CoreGraphHelper.waitForImage(image);
        int[] rgb = grabImagePixelsArray(image, image.getWidth(null), image.getHeight(null));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        for (int i = 0; i < rgb.length; i++) {
            int t = rgb[i];
            baos.write((byte) ((t & 0x00ff0000) >> 16));
            baos.write((byte) ((t & 0x0000ff00) >> 8));
            baos.write((byte) (t & 0x000000ff));
            // The signed shift sign-extends the alpha value, but write keeps only the low eight
            // bits, so the alpha byte is still correct.
            baos.write((byte) ((t & 0xff000000) >> 24));
        }
        return baos.toByteArray();
    }


    /**
     * Rebuilds a width-by-height ARGB image from four-byte RGBA pixels. A length mismatch throws
     * with a localized message that shows the expected and actual sizes.
     */
    public static Image deprecatedDecodeImage(int width, int height, byte[] bdata) throws Exception {
        int pixelSize = width * height;
        // For example, a 3 by 2 image needs 3*2*4=24 bytes, so 23 bytes throws.
        if (pixelSize * 4 != bdata.length) {
            throw new Exception(StableUtils.join(new String[]{Inter.getLocText("EX-Image_stored_is_broken"), ":",
                    String.valueOf(width), "*", String.valueOf(height), "*4=",
                    String.valueOf(pixelSize * 4), "!=", String.valueOf(bdata.length)}));
        }

        int[] rgb = new int[pixelSize];
        for (int i = 0, j = 0; i < height; i++) {
            for (int k = 0; k < width; k++) {
                int r = (int) (bdata[j++] & 0xff);
                int g = (int) (bdata[j++] & 0xff);
                int b = (int) (bdata[j++] & 0xff);
                int a = (int) (bdata[j++] & 0xff);
                // Each byte is masked to 0..255 before shifting, then the four are repacked as
                // ARGB, the default colour model of this MemoryImageSource constructor.
                int rgbt = a << 24 | r << 16 | g << 8 | b;
                // j advances four bytes per pixel while i*width+k walks the pixels row by row, so
                // both indexes cover the data in the same order.
                rgb[i * width + k] = rgbt;
            }
        }

        return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, rgb, 0, width));
    }

    private static int[] grabImagePixelsArray(Image image, int w, int h) {
        int[] rgb = new int[w * h];
        // Grabs the w by h pixels into rgb as ARGB values, row by row. If the thread is
        // interrupted, the error is logged and unfilled entries stay zero.
        PixelGrabber pg = new PixelGrabber(image, 0, 0, w, h, rgb, 0, w);
        try {
            pg.grabPixels();
        } catch (InterruptedException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return rgb;
    }

    /**
     * 按byte数组读取元素
     *
     * @param reader 读取当前元素
     * @return byte数组
     */
    public static byte[] readByteArray(XMLableReader reader) {
        // Decodes the element text with XMLEncodeUtils, the counterpart of encodeBytesAsString in
        // writeByteArray.
        byte[] bdata = XMLEncodeUtils.decodeStringAsBytes(reader.getElementValue());
        return bdata;
    }

    /**
     * 把图片按byte数组写出去.
     *
     * @param writer xml处理writer
     * @param image  图片
     */
    public static void writeImage(XMLPrintWriter writer, Image image) {
        if (image == null) {
            return;
        }
        // Non-null images are written as PNG bytes inside an IM element.
        writer.startTAG("IM");
        writeByteArray(writer, imageEncode(image));
        writer.end();
    }

    /**
     * 把byte数组写出去.
     *
     * @param writer xml处理writer
     * @param bdata  byte数组
     */
    public static void writeByteArray(XMLPrintWriter writer, byte[] bdata) {
        writer.textNode(XMLEncodeUtils.encodeBytesAsString(bdata));
    }

    /**
     * 读Object 本方法用于读取非严格检测的Object
     *
     * @param reader 读文件
     * @return Object
     */
    public static Object readObject(XMLableReader reader) {
        return readObject(reader, false);
    }

    /**
     * 读取Object 由Reader决定是否检测严格
     *
     * @param reader 读文件
     * @param isStrict 是否严格
     * @return Object
     */
    public static Object readObject(XMLableReader reader, boolean isStrict) {
        String type = "String";
        String typeByAttr = null;
        // A value with no t attribute is read as type String.
        if ((typeByAttr = reader.getAttrAsString("t", null)) != null) {
            type = typeByAttr;
        }
        return Object_Tokenizer.tokenizerObject(reader, isStrict, type, null);
    }

    /**
     * Object写入件 静态方法
     *
     * @param writer     writer
     * @param o          Object
     * @param tagName tag
     */
    public static void writeObject(XMLPrintWriter writer, Object o, String tagName) {
        if (o == null) {
            return;
        }
        // The finder picks a writer for the runtime type of o; that writer supplies the type and
        // class attributes and the body.
        ObjectXMLWriter owriter = Object_XML_Writer_Finder.as(o);
        String type = owriter.type();
        String className = owriter.className();
        writer.startTAG(tagName);
        // A blank type or class is omitted, and readObject then falls back to String when t is
        // missing.
        if (StringUtils.isNotBlank(type)) {
            writer.attr("t", type);
        }
        if (StringUtils.isNotBlank(className)) {
            writer.attr("class", className);
        }
        owriter.writeXML(writer);
        writer.end();
    }

    /**
     * 用O标签写入一个Object
     * @param writer 写文件
     * @param o Object
     */
    public static void writeObject(XMLPrintWriter writer, Object o) {
        writeObject(writer, o, "O");
    }

    private static final int ZERO = 255;
    private static final int FOUR = 4;
    private static final int EIGHT = 8;
    private static final int SIXTEEN = 16;
    private static final int TWENTYFOUR = 24;
    /**
     * RED, GREEN, BLUE and ALPHA equal the masks 0x00ff0000, 0x0000ff00, 0x000000ff and 0xff000000
     * used in deprecatedEncodeImage.
     */
    private static final int RED = 16711680;
    private static final int GREEN = 65280;
    private static final int BLUE = 255;
    private static final int ALPHA = -16777216;

}
