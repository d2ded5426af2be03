package com.dorvilix.splus.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jfor.jfor.converter.Converter;
import org.jfor.jfor.converter.ConverterLogChannel;
import org.jfor.jfor.converter.IConverterOption;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Utility class that wraps common XML processing needs.<br />
 * <br />
 * Designed to be a "one stop shop" for XML processing.<br />
 */
public class XMLTransformUtilities {

	private XMLTransformUtilities() {
		// empty constructor to prevent instantiation
	}


	/*
	 *  Public interface
	 */
	public static final int XSL_HTML		= 9;
	/**
	 * Shares the value 9 with XSL_HTML, so createReport sends both down the same XSLT branch.
	 */
	public static final int XSL_XML			= 9;
	public static final int XSL_FO_PDF		= 1;
	public static final int XSL_FO_PS		= 6;
	public static final int XSL_FO_RTF		= 10;
	public static final int LOG_LEVEL_DEBUG	= 0;
	public static final int LOG_LEVEL_INFO	= 1;
	public static final int LOG_LEVEL_WARN	= 2;
	public static final int LOG_LEVEL_ERROR  = 3;
	public static final int LOG_LEVEL_FATAL  = 4;
	public static final int LOG_LEVEL_DISABLED  = 5;

	private static String  m_encoding = "UTF-8";

	private static EntityResolver m_cachedEntityResolver = null;
	private static DocumentBuilder m_cachedBuilder = null;
	public static void setEncoding(String a_encoding) {
		m_encoding = a_encoding;
		// Builds the shared builder only if none is cached yet. An already cached builder is
		// returned unchanged.
		getBuilder();
	}

	public static String getEncoding() {
		return m_encoding;
	}


	/** Create a report (see above for list of supported formats). */
	public static void createReport(String a_xmlPath, String a_xslPath, String a_outPath,
			int a_outType, int a_jforLoggingLevel)
	throws Exception {
		switch (a_outType) {
		case XSL_HTML:
			transformWithXSL(a_xmlPath, a_xslPath, a_outPath);
			break;
		case XSL_FO_RTF:
			transformWithJFOR(a_xmlPath, a_xslPath, a_outPath, a_jforLoggingLevel);
			break;
		case XSL_FO_PDF:
		case XSL_FO_PS:
		default:
			// Any value not listed above also ends up here and goes through FOP.
			transformWithFOP(a_xmlPath, a_xslPath, a_outPath, a_outType, a_jforLoggingLevel);
			break;
		}
	}

	public static void createReport(String a_xmlPath, String a_xslPath, String a_outPath,
			int a_outType)
	throws Exception {
		createReport(a_xmlPath, a_xslPath, a_outPath, a_outType, LOG_LEVEL_WARN);
	}


	/*
	 *  Private interface
	 */
	private static boolean parserPropsSet = false;

	private static String PARSER_FACTORY_PROP_NAME = "javax.xml.parsers.SAXParserFactory";
	private static String TRANSFORMER_FACTORY_PROP_NAME = "javax.xml.transform.TransformerFactory";
	private static String BUILDER_FACTORY_PROP_NAME = "javax.xml.parsers.DocumentBuilderFactory";

	/** Factory classes used when the {@code use.xalan} system property is "T" */
	private static String XALAN_PARSER_FACTORY = "org.apache.crimson.jaxp.SAXParserFactoryImpl";
	private static String XALAN_TRANSFORMER_FACTORY = "org.apache.xalan.processor.TransformerFactoryImpl";
	private static String XALAN_BUILDER_FACTORY = "org.apache.xalan.processor.DocumentBuilderFactoryImpl";

	private static String JDK_15_PARSER_FACTORY = "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl";
	private static String JDK_15_TRANSFORMER_FACTORY = "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl";
	private static String JDK_15_BUILDER_FACTORY = "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl";


	/** Set parser properties for all transformations */
	public static void setParserProperties() {
		// Runs once per JVM. The factory choice is written into global system properties, so it
		// affects every later JAXP lookup in the process. Changing use.xalan after the first call
		// has no effect.
		if (parserPropsSet) return;

		if ("T".equals(System.getProperty("use.xalan", "F"))) {
			System.setProperty(PARSER_FACTORY_PROP_NAME, XALAN_PARSER_FACTORY);
			System.setProperty(TRANSFORMER_FACTORY_PROP_NAME, XALAN_TRANSFORMER_FACTORY);
			System.setProperty(BUILDER_FACTORY_PROP_NAME, XALAN_BUILDER_FACTORY);
		} else {
			System.setProperty(PARSER_FACTORY_PROP_NAME, JDK_15_PARSER_FACTORY);
			System.setProperty(TRANSFORMER_FACTORY_PROP_NAME, JDK_15_TRANSFORMER_FACTORY);
			System.setProperty(BUILDER_FACTORY_PROP_NAME, JDK_15_BUILDER_FACTORY);
		}
		parserPropsSet = true;
	}

	/** Get the {@code XMLReader} to use for transformations */
	public static XMLReader createXmlReader() throws Exception {
		setParserProperties();
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();

		// Every reader shares the single cached resolver.
		xmlReader.setEntityResolver(getEntityResolver());
		return xmlReader;
	}

	/** Create a {@code Source} for an {@code XSLT}-based (or {@code FOP})
	 *  transformation from a path to a file
	 */
	public static SAXSource createXmlSource(String name) throws Exception {
		setParserProperties();
		XMLReader xmlReader = createXmlReader();
		InputSource inputSource = new InputSource();
		inputSource.setByteStream(new FileInputStream(getAbsolutePath(name)));
		return new SAXSource(xmlReader, inputSource);
	}

	/** Create a transformer for the requested {@code XSLT} stylesheet */
	public static javax.xml.transform.Transformer createTransformer(String a_xslPath) throws Exception {
		setParserProperties();
		javax.xml.transform.TransformerFactory factory = javax.xml.transform.TransformerFactory.newInstance();

		// Prefer a template-based transformer, fall back to a direct one
		javax.xml.transform.Transformer transformer = null;
		// Each attempt opens a fresh source from the path instead of reusing the stream from the
		// first attempt.
		try {
			transformer = factory.newTemplates(createXmlSource(a_xslPath)).newTransformer();
		} catch (Exception exception) {
			// The first failure is only printed. An exception from the fallback propagates to the
			// caller.
			System.err.println("Could not create Template-based XSLT transformer.");
			exception.printStackTrace();
			transformer = factory.newTransformer(createXmlSource(a_xslPath));
		}
		return transformer;
	}

	/** Perform an {@code XSLT}-based transformation */
	private static void transformWithXSL(String a_xmlPath, String a_xslPath, String a_outPath)
	throws Exception {
		setParserProperties();
		Source xmlSource = new StreamSource(getAbsolutePath(a_xmlPath));
		OutputStream outputStream = new FileOutputStream(getAbsolutePath(a_outPath));
		try {
			javax.xml.transform.Result result = new StreamResult(outputStream);
			result.setSystemId(getAbsolutePath(a_outPath));

			javax.xml.transform.Transformer transformer = createTransformer(a_xslPath);
			transformer.transform(xmlSource, result);

			outputStream.flush();
		} finally {
			outputStream.close();
		}
	}

	/** Perform an {@code FOP}-based transformation (using a path-based input source) */
	private static void transformWithFOP(String a_xmlPath, String a_xslPath, String a_outPath, int a_outType, int a_jforLoggingLevel)
	throws Exception {
		OutputStream outputStream = new FileOutputStream(getAbsolutePath(a_outPath));
		// The Source-based overload closes the buffered stream on success; it is also closed here if that fails.
		outputStream = new BufferedOutputStream(outputStream);
		try {
			transformWithFOP(new StreamSource(getAbsolutePath(a_xmlPath)), a_xslPath, outputStream,
					a_outType == XSL_FO_PS ? org.apache.fop.apps.MimeConstants.MIME_POSTSCRIPT : org.apache.fop.apps.MimeConstants.MIME_PDF);
		} finally {
			outputStream.close();
		}
	}

	/**
	 * Flushes and closes the caller's stream once the transform finishes, so the stream cannot be
	 * reused afterwards.
	 */
	public static void transformWithFOP(javax.xml.transform.Source source, String a_xslPath, OutputStream outputStream)
	throws Exception {
		transformWithFOP(source, a_xslPath, outputStream, org.apache.fop.apps.MimeConstants.MIME_PDF);
	}

	private static void transformWithFOP(javax.xml.transform.Source source, String a_xslPath, OutputStream outputStream, String a_mimeType)
	throws Exception {
		setParserProperties();

		org.apache.fop.apps.Fop fop = org.apache.fop.apps.FopFactory.newInstance(new File(".").toURI()).newFop(a_mimeType, outputStream);

		javax.xml.transform.Transformer transformer = createTransformer(a_xslPath);
		javax.xml.transform.Result result = new javax.xml.transform.sax.SAXResult(fop.getDefaultHandler());
		transformer.transform(source, result);

		outputStream.flush();
		outputStream.close();
	}

	/** Perform an {@code JFOR}-based transformation (using a path-based input source) */
	private static void transformWithJFOR(String a_xmlPath, String a_xslPath, String a_outPath, int a_jforLoggingLevel) throws Exception {
		Source source = new StreamSource(getAbsolutePath(a_xmlPath));
		OutputStream outputStream = new FileOutputStream(getAbsolutePath(a_outPath));
		// Uses the platform default charset, not m_encoding.
		OutputStreamWriter writer = new OutputStreamWriter(outputStream);
		try {
			transformWithJFOR(source, a_xslPath, writer, a_jforLoggingLevel);
		} finally {
			writer.close();
		}
	}

	/** Perform an {@code JFOR}-based transformation (using a {@code Source} input source) */
	public static void transformWithJFOR(javax.xml.transform.Source source, String a_xslPath, Writer writer, int a_jforLoggingLevel) throws Exception {
		setParserProperties();
		javax.xml.transform.Transformer transformer = createTransformer(a_xslPath);

		IConverterOption converterOption = new SplusConverterOption(a_jforLoggingLevel);

		javax.xml.transform.Result result = new SAXResult(new Converter(writer, converterOption));

		transformer.transform(source, result);

		writer.flush();
		writer.close();
	}


	/** Converter options for {@code JFOR} that supply this class's {@code XMLReader} */
	protected static class SplusConverterOption implements IConverterOption {
		private IConverterOption defaultOption = null;

		public SplusConverterOption(int a_jforLoggingLevel) {
			// Each level enables its own log channel and all more severe ones
			OutputStreamWriter logWriter = new OutputStreamWriter(System.out);

			// Arguments to init are ordered debug, info, warn, error. Fatal and error share the
			// error channel only. For example, LOG_LEVEL_WARN enables warn and error output.
			switch (a_jforLoggingLevel) {
			case LOG_LEVEL_DEBUG:
				init(logWriter, logWriter, logWriter, logWriter);
				break;
			case LOG_LEVEL_FATAL:
			case LOG_LEVEL_ERROR:
				init(null, null, null, logWriter);
				break;
			case LOG_LEVEL_WARN:
				init(null, null, logWriter, logWriter);
				break;
			case LOG_LEVEL_INFO:
				init(null, logWriter, logWriter, logWriter);
				break;
			case LOG_LEVEL_DISABLED:
				init(null, null, null, null);
				break;
			default:
				throw new RuntimeException("Logging level value must be between 0 and 5.");
			}
		}

		public SplusConverterOption(Writer debugWriter, Writer infoWriter, Writer warringWriter, Writer errorWriter) {
			init(debugWriter, infoWriter, warringWriter, errorWriter);
		}

		private void init(Writer debugWriter, Writer infoWriter, Writer warringWriter, Writer errorWriter) {
			defaultOption = 
				Converter.createConverterOption(debugWriter, infoWriter, warringWriter, errorWriter);
		}

		public ConverterLogChannel getLog() {
			return defaultOption.getLog();
		}

		public void setRtfExternalGraphicCompressionRate(int rate) {
			defaultOption.setRtfExternalGraphicCompressionRate(rate);
		}

		public int getRtfExternalGraphicCompressionRate() {
			return defaultOption.getRtfExternalGraphicCompressionRate();
		}

		/**
		 * JFOR gets a reader built with the same factory settings and the shared entity resolver
		 * as every other transformation.
		 */
		public XMLReader getXmlReader() throws Exception {
			return createXmlReader();
		}
	}

	/** Convert a regular {@code String} to an {@code XML}-compatible form */
	public static String convertStringToXML(String a_String) {
		// Null is returned as null. Other input is escaped one character at a time, e.g. "a<b"
		// becomes "a&lt;b".
		if (a_String == null) return a_String;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < a_String.length(); i++) {
			char c = a_String.charAt(i);
			switch (c) {
			// Existing entities are escaped again, e.g. "&amp;" becomes "&amp;amp;".
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '\'':
				buf.append("&apos;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			default:
				buf.append(a_String.charAt(i));
			}
		}
		return buf.toString();
	}

	/** Get the absolute path for a given file (if relative path is provided a new
	 *  one will be generated by prepending the current directory).
	 */
	private static String getAbsolutePath(String a_path) {
		File file = new File(a_path);
		if (!file.isAbsolute()) {
			// Joins with "/" onto user.dir, e.g. "out/r.pdf" with user.dir "/work" gives
			// "/work/out/r.pdf".
			return System.getProperty("user.dir") + "/" + a_path;
		}
		return a_path;
	}
	
	/** Resolver that replaces external entities with an empty XML declaration */
	public static EntityResolver getEntityResolver()
	{
		if (m_cachedEntityResolver == null) {
			m_cachedEntityResolver = new EntityResolver(){
				public InputSource resolveEntity (String publicId, String systemId) throws SAXException, IOException {

					// Substitutes a bare XML declaration for every entity that has a system id,
					// and for any whose public id starts with "PMML". Returning null hands
					// resolution back to the parser's default behaviour.
					if ((publicId != null && publicId.startsWith("PMML")) || (systemId != null)) {
						// Reads m_encoding at resolve time, so a later setEncoding call affects
						// this cached resolver too. The declaration's bytes use the platform
						// default charset.
						return new InputSource(new ByteArrayInputStream(("<?xml version='1.0' encoding='"+m_encoding+"'?>").getBytes()));
					} else {
						return null;
					}
				}
			};
		}
		return m_cachedEntityResolver;
	}
	public static DocumentBuilder getBuilder()
	{
		// The builder is created once and shared. After a configuration failure the cache stays
		// null, so the next call tries again.
		if (m_cachedBuilder != null) return m_cachedBuilder;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Under JAXP this only takes effect when the parse validates against a DTD.
			factory.setIgnoringElementContentWhitespace(true);

			m_cachedBuilder = factory.newDocumentBuilder();

			m_cachedBuilder.setEntityResolver(getEntityResolver());

		} catch (ParserConfigurationException ex) {
			m_cachedBuilder = null;
		}
		return m_cachedBuilder;
	}
	/**
	 * Returns the first Element child of the parsed document, which is its root element, or null
	 * if there is none. Running out of memory becomes a checked Exception.
	 */
	public static Node readFrdomFile(java.io.InputStream a_inStream) throws Exception {
		try {
			NodeList resultList = getBuilder().parse(a_inStream).getChildNodes();
			Node result = null;

			int size = resultList.getLength();
			for (int i = 0; i < size; i++) {
				Node node = resultList.item(i);

				if ( node instanceof org.w3c.dom.Element) {
					result = node;
					break;
				}
			}

			return result;
		} catch (java.lang.OutOfMemoryError e) {
			e.printStackTrace();
			throw new Exception("out of memory while reading XML stream");
		}

	}
	/** Runtime invoked serializer to write to {@code XML} */
	public static void serializeXML(Node a_node, java.io.OutputStream a_os) {
		try {
			// Try com.sun and fallback to org.apache
			Class opfClass = null, opClass = null;
			// The classes are looked up reflectively, so neither serializer is needed at compile
			// time. The JDK-internal copy is tried first.
			try {
				opfClass = Class.forName("com.sun.org.apache.xml.internal.serialize.OutputFormat");
				opClass = Class.forName("com.sun.org.apache.xml.internal.serialize.XMLSerializer");
			}
			catch (ClassNotFoundException e) {
				opfClass = Class.forName("org.apache.xml.serialize.OutputFormat");
				opClass = Class.forName("org.apache.xml.serialize.XMLSerializer");
			}
			
			Object op = opfClass.getConstructor().newInstance();
			// The encoding is fixed at UTF-8 regardless of m_encoding.
			opfClass.getMethod("setEncoding", String.class).invoke(op, "UTF-8");
			opfClass.getMethod("setIndenting", Boolean.TYPE).invoke(op, new Boolean(true)); //Indent output
			opfClass.getMethod("setOmitXMLDeclaration", Boolean.TYPE).invoke(op, new Boolean(false)); //Keep <?xml....?>
			opfClass.getMethod("setPreserveSpace", Boolean.TYPE).invoke(op, new Boolean(true)); //Preserve whitespace
			
			Object os = opClass.getConstructor(java.io.OutputStream.class, opfClass).newInstance(a_os, op);
			// Writes the whole owner document, not just the subtree under a_node.
			opClass.getMethod("serialize", org.w3c.dom.Document.class).invoke(os, a_node.getOwnerDocument());
		} catch (Exception a_e) {
			// Errors are printed and swallowed, and the method returns normally either way.
			a_e.printStackTrace();
		}
	}

}
