package kd.bos.report;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.Algo;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportView;

/**
 * The list of a report form: its rows come from a query plugin (reportPluginClassName) or a query
 * data source entity (dataSourceId), with the columns configured on it. The grid shows the first
 * PAGE_ROWS rows of a result, then the windows the client asks for; exports write every row, to
 * Excel or PDF files offered for download.
 */
public class ReportList extends AbstractGrid {

	private static final int PAGE_ROWS = 100;
	private static final int EXPORT_BATCH = 1000;
	private String reportPluginClassName;
	private String dataSourceId;
	private String dataSource;
	private final List<AbstractReportColumn> columns = new ArrayList<>();
	private AbstractReportListModel reportModel;
	private boolean selectedAll;
	private boolean showCount = true;
	private boolean asyncTotal;
	private String totalType;
	private boolean defaultSelectRow;
	private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

	public String getReportPluginClassName() {
		return reportPluginClassName;
	}

	public void setReportPluginClassName(String reportPluginClassName) {
		this.reportPluginClassName = reportPluginClassName;
	}

	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	/** The data source class of the rows when the list names neither plugin nor data source entity. */
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public List<AbstractReportColumn> getColumns() {
		return columns;
	}

	/** The columns of the metadata, each of the class its type names (ReportColumn when absent). */
	public void setColumns(List<JSONObject> columns) {
		columns.forEach(c -> this.columns.add((AbstractReportColumn) FormMetadataCache.toObject(c, ReportColumn.class)));
	}

	public boolean isSelectedAll() {
		return selectedAll;
	}

	public void setSelectedAll(boolean selectedAll) {
		this.selectedAll = selectedAll;
	}

	public boolean isShowCount() {
		return showCount;
	}

	public void setShowCount(boolean showCount) {
		this.showCount = showCount;
	}

	public boolean isAsyncTotal() {
		return asyncTotal;
	}

	public void setAsyncTotal(boolean asyncTotal) {
		this.asyncTotal = asyncTotal;
	}

	public String getTotalType() {
		return totalType;
	}

	public void setTotalType(String totalType) {
		this.totalType = totalType;
	}

	/** Whether the grid selects its first row when it is shown. */
	public void setDefaultSelectRow(boolean defaultSelectRow) {
		this.defaultSelectRow = defaultSelectRow;
	}

	public AbstractReportListModel getReportModel() {
		if (reportModel == null) {
			reportModel = new ReportListModel();
			reportModel.setReportList(this);
		}
		return reportModel;
	}

	/** Drops the list's result and what the report cache holds for it. */
	public void close() {
		getReportModel().getReportCache().clear(getView().getPageId(), getKey());
		reportModel.setReportTaskResult(null);
	}

	/**
	 * Queries the list: the query parameter and the list's task, with the selected object (a tree
	 * node, a row of another list) as its other parameter, go to the report cache, then the model
	 * runs the task; the result of a synchronous query is shown at once.
	 */
	public void submitTask(ReportQueryParam queryParam, Object selectedObj) {
		AbstractReportListModel model = getReportModel();
		ReportTaskParam param = new ReportTaskParam();
		param.setPluginClassName(reportPluginClassName);
		param.setQueryDataSource(dataSourceId);
		param.setDataSource(dataSource);
		param.setReportName(model.getItemType().getName());
		param.getColumns().addAll(columns);
		param.setOtherParam(selectedObj);
		IReportCache cache = model.getReportCache();
		cache.setReportQueryParam(getView().getPageId(), queryParam);
		cache.setReportTaskParam(getView().getPageId(), getKey(), param);
		model.query();
		if (!model.isAsynQuery()) {
			initGrid();
		}
	}

	public void addRowClickListener(RowClickEventListener listener) {
		rowClickListeners.add(listener);
	}

	/** The client's click on a row, numbered from 1. */
	public void rowClick(int row) {
		RowClickEvent evt = new RowClickEvent(this, row);
		rowClickListeners.forEach(l -> l.entryRowClick(evt));
	}

	/**
	 * Sends the grid with the result's first rows and its formatted totals to the client; the page's
	 * query has then ended.
	 */
	public void initGrid() {
		List<ReportColumn> cols = getShownColumns(null);
		sendGrid(cols, rows(cols, 0, PAGE_ROWS, null), getTotalRecords(), getReportModel().formatSummaryValue());
		getView().getPageCache().put("isReportSearching", "false");
	}

	public void initEmptyGrid() {
		sendGrid(new ArrayList<>(), new ArrayList<>(), 0, Map.of());
	}

	/**
	 * The client asks for another window of rows: from start (from 0) at most length of them, of a
	 * tree-style list the children of the row parentId when that is given. The page cache keeps the
	 * window last asked for.
	 */
	public void getVirtualData(int start, int length, String parentId) {
		getView().getPageCache().put("lastGetVirtualDataStartIndex", String.valueOf(start));
		getView().getPageCache().put("lastGetVirtualDataLength", String.valueOf(length));
		Map<String, Object> data = new HashMap<>();
		data.put("start", start);
		data.put("parentId", parentId);
		data.put("rows", rows(getShownColumns(null), start, length, parentId));
		getView().getService(IClientViewProxy.class).invokeControlMethod(getKey(), "setVirtualData", data);
	}

	private List<List<Object>> rows(List<ReportColumn> cols, int start, int length, String parentId) {
		List<List<Object>> rows = new ArrayList<>();
		for (DynamicObject row : getReportModel().getRowData(start, length, parentId)) {
			rows.add(values(row, cols));
		}
		return rows;
	}

	private void sendGrid(List<ReportColumn> cols, List<List<Object>> rows, int total, Map<String, Object> summary) {
		Map<String, Object> grid = new HashMap<>();
		List<String> captions = new ArrayList<>();
		cols.forEach(c -> captions.add(caption(c)));
		grid.put("columns", captions);
		grid.put("rows", rows);
		grid.put("total", total);
		grid.put("summary", summary);
		grid.put("selRows", defaultSelectRow && !rows.isEmpty() ? List.of(1) : List.of());
		getView().getService(IClientViewProxy.class).invokeControlMethod(getKey(), "initGrid", grid);
	}

	/** How many rows the result has; of a large-data result, those read so far. */
	public int getTotalRecords() {
		ReportTaskResult result = getReportModel().getReportTaskResult();
		return result instanceof ReportByBatchTaskResult ? ((ReportByBatchTaskResult) result).getBatchLoadInfo().getLoadedRowCount()
				: Algo.getCacheDataSet(result.getResultId()).getRowCount();
	}

	/** Writes every row to a workbook and returns its download url; blank while there is no result. */
	public String exportExcel() {
		if (getReportModel().getReportTaskResult() == null) {
			return "";
		}
		List<ReportColumn> cols = getShownColumns(null);
		try (SXSSFWorkbook workbook = new SXSSFWorkbook()) {
			Sheet sheet = workbook.createSheet();
			Row head = sheet.createRow(0);
			for (int i = 0; i < cols.size(); i++) {
				head.createCell(i).setCellValue(caption(cols.get(i)));
			}
			eachRow(cols, values -> {
				Row row = sheet.createRow(sheet.getLastRowNum() + 1);
				for (int i = 0; i < values.size(); i++) {
					Cell cell = row.createCell(i);
					Object value = values.get(i);
					if (value instanceof Number) {
						cell.setCellValue(((Number) value).doubleValue());
					} else if (value != null) {
						cell.setCellValue(value.toString());
					}
				}
			});
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			workbook.write(out);
			return TempFileCache.saveAsUrl(getKey() + ".xlsx", out.toByteArray(), 7200);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Prints every row on pages of the paper setting, leaving out the columns the column setting
	 * (by field key) marks hidden, and returns the file's download url; blank while there is no result.
	 */
	public String exportPdf(PaperSetting info, Map<String, Object> columnSetting) {
		if (getReportModel().getReportTaskResult() == null) {
			return "";
		}
		List<ReportColumn> cols = getShownColumns(columnSetting);
		float mm = 72 / 25.4f;
		float margin = 10 * mm;
		PDRectangle size = info.isLandscape() ? new PDRectangle(info.getHeight() * mm, info.getWidth() * mm)
				: new PDRectangle(info.getWidth() * mm, info.getHeight() * mm);
		float colWidth = (size.getWidth() - 2 * margin) / Math.max(cols.size(), 1);
		List<List<Object>> lines = new ArrayList<>();
		List<Object> head = new ArrayList<>();
		cols.forEach(c -> head.add(caption(c)));
		lines.add(head);
		eachRow(cols, lines::add);
		try (PDDocument doc = new PDDocument()) {
			PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			PDPageContentStream content = null;
			float y = 0;
			for (List<Object> line : lines) {
				if (content == null || y < margin) {
					if (content != null) {
						content.close();
					}
					PDPage page = new PDPage(size);
					doc.addPage(page);
					content = new PDPageContentStream(doc, page);
					y = size.getHeight() - margin;
				}
				for (int i = 0; i < line.size(); i++) {
					content.beginText();
					content.setFont(font, 9);
					content.newLineAtOffset(margin + i * colWidth, y);
					// The standard font prints Latin-1 only; other characters come out as '?'.
					content.showText(String.valueOf(line.get(i) == null ? "" : line.get(i)).replaceAll("[^\\x20-\\x7e\\xa0-\\xff]", "?"));
					content.endText();
				}
				y -= 14;
			}
			content.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return TempFileCache.saveAsUrl(getKey() + ".pdf", out.toByteArray(), 7200);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Hands on the values of every row of the result, telling the view the progress. */
	private void eachRow(List<ReportColumn> cols, Consumer<List<Object>> action) {
		int total = getTotalRecords();
		int count = 0;
		DynamicObjectCollection rows;
		while (!(rows = getReportModel().getRowData(count, EXPORT_BATCH)).isEmpty()) {
			for (DynamicObject row : rows) {
				action.accept(values(row, cols));
			}
			count += rows.size();
			((ReportView) getView()).setProgress(count * 100 / Math.max(total, count));
		}
	}

	/** The result's columns that are not hidden, nor marked hidden in the column setting. */
	private List<ReportColumn> getShownColumns(Map<String, Object> columnSetting) {
		List<ReportColumn> cols = new ArrayList<>();
		for (ReportColumn col : getReportModel().getReportTaskResult().getReportColumnList()) {
			if (!col.isHide() && (columnSetting == null || !Boolean.TRUE.equals(columnSetting.get(col.getFieldKey())))) {
				cols.add(col);
			}
		}
		return cols;
	}

	private static String caption(ReportColumn col) {
		return col.getCaption() == null ? col.getFieldKey() : col.getCaption().getLocaleValue();
	}

	/** The row's values of the columns, a base data object by its name (or id). */
	private static List<Object> values(DynamicObject row, List<ReportColumn> cols) {
		List<Object> values = new ArrayList<>();
		for (ReportColumn col : cols) {
			Object value = row.get(col.getFieldKey());
			if (value instanceof DynamicObject) {
				DynamicObject ref = (DynamicObject) value;
				value = ref.containsProperty("name") ? ref.get("name") : ref.getPkValue();
			}
			values.add(value);
		}
		return values;
	}
}
