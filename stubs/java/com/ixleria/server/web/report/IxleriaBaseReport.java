package com.ixleria.server.web.report;

import ar.com.fdvs.dj.core.DynamicJasperHelper;
import ar.com.fdvs.dj.core.layout.ClassicLayoutManager;
import ar.com.fdvs.dj.domain.Style;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.constants.Font;
import ar.com.fdvs.dj.domain.constants.HorizontalAlign;
import ar.com.fdvs.dj.domain.constants.ImageScaleMode;

import com.ixleria.server.web.ELFunctions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.zkoss.zul.Filedownload;

/**
 * Stand-in for the Ixleria Dashboard host's IxleriaBaseReport: builds a tabular report (PDF and XLS through
 * DynamicJasper/JasperReports, XML as a plain document of the rows) from getColumns() and getData(), and offers
 * it to the browser as a download. A column whose key ends in "Image" holds an InputStream per row.
 */
public abstract class IxleriaBaseReport {
	protected String reportTitle;
	protected String reportSubTitle;
	protected String reportName;

	protected String imagesPath;
	protected String imagesExt;
	protected String ixleriaLogoPath;
	protected int ixleriaLogoWidth;
	protected int ixleriaLogoHeight;
	protected String ixleriaProductLogoPath;
	protected int ixleriaProductLogoWidth;
	protected int ixleriaProductLogoHeight;
	protected String ixleriaProductName;

	/** image cells read once, so that a report can be built more than once */
	private final Map<InputStream, byte[]> images = new IdentityHashMap<InputStream, byte[]>();

	static {
		// the report styles name fonts (Arial) that a server may not have: let JasperReports use its fallback
		DefaultJasperReportsContext.getInstance().setProperty("net.sf.jasperreports.awt.ignore.missing.font", "true");
	}

	/** Header and layout of one column. */
	public static class ColumnProperties {
		private final String headerLabelKey;
		private HorizontalAlign horizontalAlign;
		private boolean fixedWidth;

		public ColumnProperties(String headerLabelKey) {
			this.headerLabelKey = headerLabelKey;
		}

		public String getHeaderLabelKey() {
			return headerLabelKey;
		}

		public HorizontalAlign getHorizontalAlign() {
			return horizontalAlign;
		}

		public void setHorizontalAlign(HorizontalAlign horizontalAlign) {
			this.horizontalAlign = horizontalAlign;
		}

		public boolean isFixedWidth() {
			return fixedWidth;
		}

		public void setFixedWidth(boolean fixedWidth) {
			this.fixedWidth = fixedWidth;
		}
	}

	public IxleriaBaseReport(String reportTitle, String reportSubTitle, String reportName) {
		this.reportTitle = reportTitle;
		this.reportSubTitle = reportSubTitle;
		this.reportName = reportName;
		initProperties();
	}

	/** Sets the branding fields (images, logos, product name). */
	protected void initProperties() {
	}

	protected void setReportSubTitle(String reportSubTitle) {
		this.reportSubTitle = reportSubTitle;
	}

	/** @return the rows, column key to cell value */
	protected abstract List<LinkedHashMap<String, Object>> getData();

	/** @return the columns in their order, column key to header */
	protected abstract LinkedHashMap<String, ColumnProperties> getColumns();

	/** @return the label key of the text shown when there are no rows, or null */
	protected String getMessageWhenNoData() {
		return null;
	}

	protected void addValidValueToMap(Object value, String columnKey, String headerLabelKey, Map<String, Object> row,
			boolean addColumn) {
		addValidValueToMap(value, columnKey, headerLabelKey, row, addColumn, false);
	}

	/**
	 * Puts the value (null as "") into the row and, when addColumn is true, registers the column.
	 */
	protected void addValidValueToMap(Object value, String columnKey, String headerLabelKey, Map<String, Object> row,
			boolean addColumn, boolean fixedWidth) {
		row.put(columnKey, value != null ? value : "");
		if (addColumn) {
			ColumnProperties column = new ColumnProperties(headerLabelKey);
			column.setFixedWidth(fixedWidth);
			getColumns().put(columnKey, column);
		}
	}

	public void generatePDFReport() throws JRException, IOException {
		Filedownload.save(buildPDFReport(), "application/pdf", reportName + ".pdf");
	}

	public void generateXLSReport() throws JRException, IOException {
		Filedownload.save(buildXLSReport(), "application/vnd.ms-excel", reportName + ".xls");
	}

	public void generateXMLReport() throws JRException, IOException, TransformerException, ParserConfigurationException {
		Filedownload.save(buildXMLReport(), "text/xml", reportName + ".xml");
	}

	protected byte[] buildPDFReport() throws JRException {
		return JasperExportManager.exportReportToPdf(buildJasperPrint());
	}

	protected byte[] buildXLSReport() throws JRException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JRXlsExporter exporter = new JRXlsExporter();
		exporter.setExporterInput(new SimpleExporterInput(buildJasperPrint()));
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
		exporter.exportReport();
		return out.toByteArray();
	}

	/** @return a document &lt;report title subtitle&gt;&lt;row&gt;&lt;column name="header"&gt;text... of the text columns */
	protected byte[] buildXMLReport() throws TransformerException, ParserConfigurationException {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element report = document.createElement("report");
		report.setAttribute("title", String.valueOf(reportTitle));
		report.setAttribute("subtitle", subTitle().replace("\\n", "\n"));
		document.appendChild(report);
		Map<String, ColumnProperties> columns = getColumns();
		for (Map<String, Object> row : getData()) {
			Element rowElement = document.createElement("row");
			for (Map.Entry<String, ColumnProperties> column : columns.entrySet()) {
				if (!isImage(column.getKey())) {
					Element cell = document.createElement("column");
					cell.setAttribute("name", ELFunctions.getLabel(column.getValue().getHeaderLabelKey()));
					cell.setTextContent(text(row.get(column.getKey())));
					rowElement.appendChild(cell);
				}
			}
			report.appendChild(rowElement);
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(document), new StreamResult(out));
		return out.toByteArray();
	}

	protected JasperPrint buildJasperPrint() throws JRException {
		DynamicReportBuilder builder = new DynamicReportBuilder();
		Style titleStyle = new Style();
		titleStyle.setFont(Font.ARIAL_BIG_BOLD);
		builder.setTitle(reportTitle != null ? reportTitle : "").setTitleStyle(titleStyle).setSubtitle(subTitle()).setUseFullPageWidth(true)
				.setPrintBackgroundOnOddRows(true).setReportName(reportName);
		if (getMessageWhenNoData() != null) {
			builder.setWhenNoData(ELFunctions.getLabel(getMessageWhenNoData()), null, true, true);
		}
		List<String> keys = new ArrayList<String>(getColumns().keySet());
		try {
			for (int i = 0; i < keys.size(); i++) {
				ColumnProperties properties = getColumns().get(keys.get(i));
				Style style = new Style();
				if (properties.getHorizontalAlign() != null) {
					style.setHorizontalAlign(properties.getHorizontalAlign());
				}
				ColumnBuilder column = ColumnBuilder.getNew().setTitle(ELFunctions.getLabel(properties.getHeaderLabelKey()))
						.setStyle(style);
				if (isImage(keys.get(i))) {
					column.setColumnProperty("c" + i, InputStream.class.getName()).setColumnType(ColumnBuilder.COLUMN_TYPE_IMAGE)
							.setImageScaleMode(ImageScaleMode.FILL_PROPORTIONALLY).setWidth(30).setFixedWidth(true);
				} else {
					column.setColumnProperty("c" + i, String.class.getName()).setWidth(properties.isFixedWidth() ? 70 : 100)
							.setFixedWidth(properties.isFixedWidth());
				}
				builder.addColumn(column.build());
			}
		} catch (RuntimeException e) {
			throw new JRException("Cannot build the report columns", e);
		}
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		for (Map<String, Object> data : getData()) {
			Map<String, Object> row = new HashMap<String, Object>();
			for (int i = 0; i < keys.size(); i++) {
				Object value = data.get(keys.get(i));
				if (isImage(keys.get(i))) {
					row.put("c" + i, value instanceof InputStream ? new ByteArrayInputStream(image((InputStream) value)) : null);
				} else {
					row.put("c" + i, text(value));
				}
			}
			rows.add(row);
		}
		return DynamicJasperHelper.generateJasperPrint(builder.build(), new ClassicLayoutManager(),
				new JRMapCollectionDataSource(rows));
	}

	private byte[] image(InputStream in) throws JRException {
		byte[] bytes = images.get(in);
		if (bytes == null) {
			try {
				bytes = in.readAllBytes();
				in.close();
			} catch (IOException e) {
				throw new JRException("Cannot read a report image", e);
			}
			images.put(in, bytes);
		}
		return bytes;
	}

	private String subTitle() {
		return reportSubTitle != null ? reportSubTitle : "";
	}

	private static boolean isImage(String columnKey) {
		return columnKey.endsWith("Image");
	}

	private static String text(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format((Date) value);
		}
		return String.valueOf(value);
	}
}
