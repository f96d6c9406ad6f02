/*
 * Holds one scheduled task's output settings (a base file name template, a description, a target
 * folder entry, a format processor and a list of follow-up actions), stores them in a database
 * table through OBJECT_MAPPER, and converts them to and from JSON and XML. At run time,
 * exportReportFiles or exportAnalyReportFiles writes a .cpr export into the work folder. Unless
 * the folder id is -1, that file is saved as a FileEntry, linked to this output's id and cached.
 * The format processor then writes the configured formats, and for page workbooks a PNG preview is
 * added when the email action asks for one. Every file produced goes into one list, which is
 * returned as an array. analyzeJSON reloads a stored record when the JSON carries an id, so it
 * needs a working DAO session.
 */
package com.fr.schedule.output;

import com.fr.base.TemplateUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.cache.EntryCacheImpl;
import com.fr.fs.fun.OutputFormatProcessor;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.io.exporter.ImageExporter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.schedule.plugin.ExtraPlatformScheduleClassManager;
import com.fr.schedule.plugin.OutputFileActionProvider;
import com.fr.schedule.util.ScheduleConstants;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务计划输出
 */
public class ScheduledOutput implements XMLable {

	/**
	 * Tag written by writeXML; readXML does not check it.
	 */
	public static final String XML_TAG = "ScheduleOutput";


    /**
     * Table used by OBJECT_MAPPER below.
     */
    public static final String    TABLE_NAME = "fr_schedule_output";
    //隐藏起来的FileEntry的父节点id
    public static final long HIDE_FILEENTRY_PARENTID = - 1;//没有父节点
	private static FRLogger log = FRLogger.getLogger();

	/**
	 * Maps each field to a column. The format column holds a plain integer converted through the
	 * value mapper, and the action list is stored as a reference through the listId column.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
			ScheduledOutput.class,
			new Table(TABLE_NAME),
			new FieldColumnMapper[]{
					new PrimaryKeyFCMapper("id", Types.INTEGER, "id", new ColumnSize(20), false, true),
					new CommonFieldColumnMapper("baseFileName", Types.VARCHAR, "base_name", new ColumnSize(255), true),
					new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true),
					new CommonFieldColumnMapper("folderEntryId", Types.INTEGER, "folderEntryId", new ColumnSize(20), true),
					new CommonFieldColumnMapper("isCreateCPRByUsername", Types.BOOLEAN, "isCreateCPRByUsername", new ColumnSize(20), true),
					new CommonFieldColumnMapper("isSendEmailByUsername", Types.BOOLEAN, "isSendEmailByUsername", new ColumnSize(20), true),
					new CommonFieldColumnMapper("usernames", Types.VARCHAR, "usernames", new ColumnSize(1023), true),
					new CommonFieldColumnMapper("outputFileFormat", Types.INTEGER, "format", new ColumnSize(10), true, new FCValueMapper() {

						// Turns the stored integer into a processor, using the plugin processor
						// when one is registered and the default one otherwise; a null column
						// returns the processor with its format left as it starts.
						public Object value2Field(Object val) {
							OutputFormatProcessor processor = ExtraPlatformClassManager.getInstance().getOutputFormatProcessor();
							if(processor == null){
								processor = new DefaultOutputFileFormat();
							}
							if(val == null){
								return processor;
							}
							// The column value must be a Number, or this cast throws.
							processor.setFormat(((Number)val).intValue());
							return processor;
						}

						// Turns the processor back into the stored integer by reading its private
						// field named format; a null processor stores a fresh processor's format
						// instead.
						public Object field2Value(Object fieldVal) {
							OutputFormatProcessor processor = ExtraPlatformClassManager.getInstance().getOutputFormatProcessor();
							if(processor == null){
								processor = new DefaultOutputFileFormat();
							}
							if(fieldVal == null){
								return processor.getFormat();
							}
							try {
								// If this reflective read throws, the error is logged and null is
								// returned, so the column is written as null.
								return StableUtils.getPrivateFieldValue(fieldVal, "format");
							} catch (Exception e) {
								ScheduleLogUtils.error(e);
							}
							return null;
						}
					}),
					new CompatiableIDFCMapper(FileActionList.class, "outputFileActionList", Types.BIGINT, "listId", new ColumnSize(20), true),
			}, 0);
	private static final long serialVersionUID = 1L;
	/** 这里的id,是调用save方法后通过读库才能得到的,是数据库为我们产生. */
	private long id = -1;
	private String baseFileName;
	private String description;
	/**
	 * Default -1 equals HIDE_FILEENTRY_PARENTID, so a .cpr export is not recorded in the history
	 * folder until a real folder is set.
	 */
	private long folderEntryId = - 1;
	private OutputFormatProcessor outputFileFormat;
	/**
	 * Null means no actions: createJSONConfig omits the key and no PNG preview is made.
	 */
	private FileActionList outputFileActionList = null;
	private boolean isCreateCPRByUsername;
	private boolean isSendEmailByUsername;
	/**
	 * Stored in a column of up to 1023 characters; passed through JSON unchanged.
	 */
	private String usernames = "";
	private FileRepository fileRepository;
	{
		// Every instance starts with its own repository; the five-argument constructor replaces it
		// with whatever it is given, which may be null.
		fileRepository = new FileRepository();
	}

	public ScheduledOutput(){
	}

	/**
	 * id and folderEntryId keep their -1 defaults here.
	 */
	public ScheduledOutput(String baseFileName, String description,
			FileRepository fileRepository, OutputFormatProcessor outputFileFormat, FileActionList outputFileActionList) {
		this.baseFileName = baseFileName;
		this.description = description;
		this.fileRepository = fileRepository;
		this.outputFileFormat = outputFileFormat;
		this.outputFileActionList = outputFileActionList;
	}

	/**
	 * 生成JSON
	 * @return JSON
	 * @throws JSONException JSON错误
	 */
	public JSONObject createJSONConfig() throws JSONException {
		// Uses the same keys that analyzeJSON reads, so the two methods round-trip apart from the
		// id handling.
		JSONObject jo = new JSONObject();
		jo.put("id", this.getId());
		jo.put("baseFileName", this.getBaseFileName());
		jo.put("description", this.getDescription());
		jo.put("isCreateCPRByUsername", this.isCreateCPRByUsername);
		jo.put("isSendEmailByUsername", this.isSendEmailByUsername);
		jo.put("usernames", this.usernames);
		// Written only for folders 0 and above, as a string with a leading zero, e.g. folder 12
		// gives "012"; when the key is absent, analyzeJSON falls back to -1.
		if (this.getFolderEntryId() > -1) {
			jo.put("folderEntryId", "0" + this.getFolderEntryId());
		}
		JSONObject formatJO;
		// Any failure, including a null processor, yields an empty format object instead of
		// aborting the whole config.
		try {
			formatJO = this.getOutputFileFormat().createJSON();
		} catch (Exception e) {
			formatJO = new JSONObject();
		}
		jo.put("outputFileFormat", formatJO);

		if (getOutputFileActionList() != null) {
			// Brings the actions up to date before they are read out.
			synFileActionList();

			JSONObject actionJO = new JSONObject();
			int actionCount = getOutputFileActionList().size();

			// Actions are keyed by their JSON tag, so of two actions sharing a tag only the last
			// one is kept.
			for (int i = 0; i < actionCount; i++) {
				OutputFileAction action = (OutputFileAction) getOutputFileActionList().get(i);
				actionJO.put(action.getJsonTag(), action.createJSONConfig());
			}
			jo.put("outputFileActionList", actionJO);
		}

		return jo;
	}

	/**
	 * Returns null for an empty object and for any failure, which is logged. If the id is not
	 * found and load returns null, the setter calls below throw and the result is also null.
	 */
	public static ScheduledOutput analyzeJSON(JSONObject jo){
		try {
			if(jo.length() == 0){
				return null;
			}
			ScheduledOutput output = null;
			if(jo.has("id")){
				output = (ScheduledOutput)ScheduleContext.createDAOSession().load(ScheduledOutput.class, jo.getLong("id"));
			}else{
				output = new ScheduledOutput();
			}
			// These five keys must be present, or the JSON call throws and the method returns
			// null.
			String baseFileName = jo.getString("baseFileName");
			String description = jo.getString("description");
			boolean isCreateCPRByUsername = jo.getBoolean("isCreateCPRByUsername");
			String usernames = jo.getString("usernames");
			boolean isSendEmailByUsername = jo.getBoolean("isSendEmailByUsername");
			long folderId = -1;
			if(jo.has("folderEntryId")){
				folderId = jo.getLong("folderEntryId");
			}
			JSONObject formatJO = jo.getJSONObject("outputFileFormat");
			OutputFormatProcessor outputFileFormat = ExtraPlatformClassManager.getInstance().getOutputFormatProcessor();
			if(outputFileFormat == null){
				outputFileFormat = new DefaultOutputFileFormat();
			}
			outputFileFormat.parseJSON(formatJO);
			// A new list is always set, even without action JSON, so setOutputFileActionList
			// deletes the actions stored for a reloaded output.
			FileActionList outputFileActionList = new FileActionList();
			if (jo.has("outputFileActionList")) {
				analysisOutputFileList(jo, outputFileActionList);
			}
			output.setBaseFileName(baseFileName);
			output.setDescription(description);
			output.setFolderEntryId(folderId);
			output.setOutputFileFormat(outputFileFormat);
			output.setOutputFileActionList(outputFileActionList);
			output.setCreateCPRByUsername(isCreateCPRByUsername);
			output.setSendEmailByUsername(isSendEmailByUsername);
			output.setUsernames(usernames);

			return output;
		}catch(JSONException je){
			ScheduleLogUtils.error(je);
		} catch (Exception e) {
			ScheduleLogUtils.error(e);
		}
		return null;
	}

	private static void analysisOutputFileList(JSONObject jo, FileActionList outputFileActionList)
			throws JSONException {
		// One prototype per built-in action type. Each is parsed only if its tag is present, and
		// the call order fixes the order of the resulting list.
		EmailNotification email = new EmailNotification();

		FTPTransmission ftp = new FTPTransmission();

		PrintRWorkbookAction print = new PrintRWorkbookAction();

		ClassOutputFileAction clazz = new ClassOutputFileAction();

		PushOutputFileAction pushOutputFileAction = new PushOutputFileAction();

		JSONObject actionJO = jo.getJSONObject("outputFileActionList");
		dealWithOutputFileAction(actionJO, email, outputFileActionList);
		dealWithOutputFileAction(actionJO, ftp, outputFileActionList);
		dealWithOutputFileAction(actionJO, print, outputFileActionList);
		dealWithOutputFileAction(actionJO, clazz, outputFileActionList);
		dealWithOutputFileAction(actionJO, pushOutputFileAction, outputFileActionList);

		//处理扩展的OutputFileAction
		analysisExtraOutputFileList(actionJO, outputFileActionList);
	}

	/**
	 * Plugin actions are created by class name through their no-argument constructor; a class that
	 * is missing or fails to start is logged at info level and skipped.
	 */
	private static void analysisExtraOutputFileList(JSONObject actionJO, FileActionList outputFileActionList) {
		OutputFileActionProvider [] actionProviders = ExtraPlatformScheduleClassManager.getInstance().getOutputFileActionProviders();

		for (OutputFileActionProvider actionProvider : actionProviders) {
			String className = actionProvider.classForOutputFileAction().getName();
			try{
				OutputFileAction instance = (OutputFileAction) GeneralUtils.classForName(className).newInstance();
				dealWithOutputFileAction(actionJO, instance, outputFileActionList);
			} catch (ClassNotFoundException e) {
				FRLogger.getLogger().info("Schedule OutputFileAction:" + className + " is not exist");
			} catch (Exception e) {
				FRLogger.getLogger().info("OutputFileAction:" + className + " init failed");
			}
		}
	}

	/**
	 * Adds whatever the action's analyzeJSON returns for its tag's sub-object; nothing is added
	 * when the tag is missing.
	 */
	private static void dealWithOutputFileAction(JSONObject jo, OutputFileAction action, FileActionList outputFileActionList)
			throws JSONException {
		String jsonTag = action.getJsonTag();
		if (jo.has(jsonTag)) {
			outputFileActionList.addFileAction(action.analyzeJSON(jo.getJSONObject(jsonTag)));
		}
	}

	/**
	 * Without a format processor nothing is written and an empty array is returned. The workbook
	 * must be a PageRWorkBook, or the cast below throws.
	 */
	public File[] exportReportFiles(PageWorkBook workbook, String reportPath, File workFolder) throws Exception {
		if(outputFileFormat == null){
			return new File[0];
		}

		// The display name is rendered as it stands, while file names use renderTpl and then have
		// path-unsafe characters removed, so the two can differ.
		String name = TemplateUtils.render(baseFileName, Calculator.createCalculator());


		List<File> generatedFiles = new ArrayList<File>();

		// If the name is taken, generateUnExsitFile falls back to a name built from reportPath, a
		// timestamp and a random number.
		File cpr = ScheduledOutput.generateUnExsitFile(workFolder, reportPath, ".cpr",
				fileNameForWindows(TemplateUtils.renderTpl(Calculator.createCalculator(), this.getBaseFileName())));
		OutputStream outstream = new FileOutputStream(cpr);
		((PageRWorkBook)workbook).export(outstream);
		outstream.flush();
		outstream.close();
		generatedFiles.add(cpr);

		//cpr同步到历史报表中
		FileEntry fileEntry = new FileEntry(name + ".cpr", this.description, cpr.getAbsolutePath());

		//设置fileEntry的父节点
		fileEntry.setParentId(this.folderEntryId);

		//判断是否调度输出相同的cpr文件名
		checkCPRExsists(fileEntry);

		// The link from this output's id to the entry is saved only when the entry itself was
		// saved, because it needs the entry id assigned by that save.
		if(this.folderEntryId != HIDE_FILEENTRY_PARENTID){ //当父亲节点id不为－1时，才同步
			boolean isSuccess = ScheduleContext.createDAOSession().saveOrUpdate(fileEntry);//保存到数据库

			if(isSuccess){
				ScheduleLinkOutput rlink = new ScheduleLinkOutput(this.id, fileEntry.getId());

				//保存task和createresult的映射
				ScheduleContext.createDAOSession().saveOrUpdate(rlink);

				//刷fileEntry到缓存
				EntryCacheImpl.getInstance().cache(fileEntry);
			}
		}


		//输出配置过的格式
		this.dealWithOutputFiles(workbook, reportPath, workFolder, generatedFiles);

		//输出邮件预览格式
		this.dealWithEmailPreviewFile(workbook, reportPath, workFolder, generatedFiles);

		return generatedFiles.toArray(new File[generatedFiles.size()]);
	}

	//判断cpr是否重名，如果重名则获取重名的cpr的id用于覆盖
	private void checkCPRExsists(FileEntry fileEntry) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("displayName", fileEntry.getDisplayName());
		map.put("parentId", fileEntry.getParentId());

		List<FileEntry> fileEntrys = ScheduleContext.createDAOSession().listByFieldValues(FileEntry.class, map);
		if(! fileEntrys.isEmpty()){
			FileEntry sameFileEntry = fileEntrys.get(fileEntrys.size() - 1);
			fileEntry.setId(sameFileEntry.getId());
		}
	}

	private void dealWithOutputFiles(PageWorkBook workbook,
			String reportPath, File workFolder, List<File> generatedFiles)
			throws Exception {
		// Renders the same names again with a fresh calculator and hands them to the processor,
		// which appends its files to generatedFiles.
		String name = TemplateUtils.render(baseFileName, Calculator.createCalculator());
		String fileName = fileNameForWindows(TemplateUtils.renderTpl(Calculator.createCalculator(), this.getBaseFileName()));

		outputFileFormat.output(workbook, workFolder, reportPath, fileName, name, description, generatedFiles);
	}


	/**
	 * Makes a preview only when the email action exists and its preview flag is Boolean.TRUE; a
	 * null flag counts as off. The PNG entry is always hidden and is not linked to this output.
	 */
	private void dealWithEmailPreviewFile(PageWorkBook workbook,
			String reportPath, File workFolder, List<File> generatedFiles)
			throws Exception {
		String name = TemplateUtils.render(baseFileName, Calculator.createCalculator());
		String fileName = fileNameForWindows(TemplateUtils.renderTpl(Calculator.createCalculator(), this.getBaseFileName()));

		EmailNotification email = null;
		if(outputFileActionList != null){
			email = outputFileActionList.getEmailNotification();
		}
		if(email != null && Boolean.TRUE.equals(email.getCanPreviewAttach())){
			//输出png
			File png = generateUnExsitFile(workFolder, reportPath, ".png", fileName);
			OutputStream outstream = new FileOutputStream(png);
			ImageExporter exporter = new ImageExporter("png");
			exporter.export(outstream, workbook);
			outstream.flush();
			outstream.close();
			generatedFiles.add(png);

			//png同步到历史报表中
			FileEntry fileEntry = new FileEntry(name + ".png", this.description, png.getAbsolutePath());

			fileEntry.setParentId(HIDE_FILEENTRY_PARENTID);

			boolean isSuccess = ScheduleContext.createDAOSession().saveOrUpdate(fileEntry);//保存到数据库
			if(isSuccess){
				//刷fileEntry到缓存
				EntryCacheImpl.getInstance().cache(fileEntry);
			}
		}
	}

	/**
	 * Same flow as exportReportFiles for analysis workbooks, but without the duplicate-name check
	 * and without a PNG preview.
	 */
	public File[] exportAnalyReportFiles(AnalyWorkBook workbook, String reportPath, File workFolder) throws Exception {
		if(outputFileFormat == null){
			return new File[0];
		}

		String name = TemplateUtils.render(baseFileName, Calculator.createCalculator());

		List<File> generatedFiles = new ArrayList<File>();

		File cpr = generateUnExsitFile(workFolder, reportPath, ".cpr",
				fileNameForWindows(TemplateUtils.renderTpl(Calculator.createCalculator(), this.getBaseFileName())));
		OutputStream outstream = new FileOutputStream(cpr);
		((AnalyRWorkBook)workbook).export(outstream);
		outstream.flush();
		outstream.close();
		generatedFiles.add(cpr);

		//cpr同步到历史报表中
		FileEntry fileEntry = new FileEntry(name + ".cpr", description, cpr.getAbsolutePath());

		//设置fileEntry的父节点
		fileEntry.setParentId(folderEntryId);

		if(this.folderEntryId != HIDE_FILEENTRY_PARENTID){ //当父亲节点id不为－1时，才同步
			boolean isSuccess = ScheduleContext.createDAOSession().saveOrUpdate(fileEntry);//保存到数据库

			if(isSuccess){
				ScheduleLinkOutput rlink = new ScheduleLinkOutput(this.id, fileEntry.getId());

				//保存task和createresult的映射
				ScheduleContext.createDAOSession().saveOrUpdate(rlink);

				//刷fileEntry到缓存
				com.fr.fs.cache.EntryCacheImpl.getInstance().cache(fileEntry);
			}
		}
		//输出配置过的格式
		this.dealWithAnalyOutputFiles(workbook, reportPath, workFolder, generatedFiles);

		return generatedFiles.toArray(new File[generatedFiles.size()]);
	}

	private void dealWithAnalyOutputFiles(AnalyWorkBook workbook,
			String reportPath, File workFolder, List<File> generatedFiles)
			throws Exception {
		String name = TemplateUtils.render(baseFileName, Calculator.createCalculator());
		String fileName = fileNameForWindows(TemplateUtils.renderTpl(Calculator.createCalculator(), this.getBaseFileName()));
		outputFileFormat.output(workbook, workFolder, reportPath, fileName, name, description, generatedFiles);
	}


	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setBaseFileName(String baseName) {
		this.baseFileName = baseName;
	}

	public String getBaseFileName() {
		return baseFileName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public void setFolderEntryId(long folderEntryId) {
		this.folderEntryId = folderEntryId;
	}

	public long getFolderEntryId() {
		return folderEntryId;
	}

	public void setFileRepository(FileRepository fileRepository) {
		this.fileRepository = fileRepository;
	}

	public FileRepository getFileRepository() {
		return fileRepository;
	}

	public void setOutputFileFormat(OutputFormatProcessor outputFileFormat) {
		this.outputFileFormat = outputFileFormat;
	}

	public OutputFormatProcessor getOutputFileFormat() {
		return outputFileFormat;
	}

	/**
	 * Before swapping lists, deletes every stored action of the old list by class and id, because
	 * the new list may have fewer actions. An unsaved output has id -1, which also passes this
	 * check; the new list's actions are not saved here.
	 */
	public void setOutputFileActionList(FileActionList outputFileActionList) {
		if (this.id != 0 && this.outputFileActionList != null) {
			// 新的FileActionList中action的数目有可能会比旧的要少,这就导致了已经从outputFileActionList中删除的FileAction没有得到删除
			int count = this.outputFileActionList.size();

			for (int i = 0; i < count; i++) {
				OutputFileAction action = (OutputFileAction) this.outputFileActionList.get(i);
				ScheduleContext.createDAOSession().deleteByPrimaryKey(action.getClass(), action.getId());
			}
		}

		this.outputFileActionList = outputFileActionList;
	}

	public FileActionList getOutputFileActionList() {
		return this.outputFileActionList;
	}

	/**
	 * Delegates to the list; does nothing when there are no actions.
	 */
	public void synFileActionList() {
		if (outputFileActionList != null) {
			outputFileActionList.synFileActionList();
		}
	}


	/**
	 * Keeps drawing names until one does not exist in the folder. Retries ignore fileName and use
	 * reportPath_timestamp_random plus the extension, e.g. "report_<time>_417.png".
	 */
	private static File generateUnExsitFile(File outputFile, String reportPath,
			String extName, String fileName) {
		//检查目标文件夹下是否重名
		File unExsitFile = new File(outputFile, fileName + extName);
		while(unExsitFile.exists()){
			StringBuffer sb = new StringBuffer();
			sb.append(reportPath).
				append("_").
				append(DateUtils.getDate2AllIncludeSSS(new Date())).
				append("_").
				append(ScheduleConstants.RANDOM.nextInt(1000)).
				append(extName);
			unExsitFile = new File(outputFile, sb.toString());
		}
		return unExsitFile;
	}

	// 读写xml
    @Override
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String baseFileNameAttr = null;
			baseFileNameAttr = reader.getAttrAsString("baseFileName", null);
			if (baseFileNameAttr != null) {
				setBaseFileName(baseFileNameAttr);
			}
			String descriptionAttr = null;
			descriptionAttr = reader.getAttrAsString("description", null);
			if (descriptionAttr != null) {
				setDescription(descriptionAttr);
			}
		} else if (reader.isChildNode()) {
			String wn = reader.getTagName();
			if ("FileRepository".equals(wn)) {
				fileRepository = (FileRepository) reader.readXMLObject(new FileRepository());
			}
		}
	}

    @Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("baseFileName", baseFileName).attr("description", description);

		if (fileRepository != null) {
		    fileRepository.writeXML(writer);
		}

		writer.end();
	}

    @Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ScheduledOutput)) {
			return false;
		}
		ScheduledOutput output = (ScheduledOutput) obj;
		return ComparatorUtils.equals(baseFileName, output.baseFileName)
				&& ComparatorUtils.equals(description, output.description)
				&& ComparatorUtils.equals(fileRepository, output.fileRepository)
				&& ComparatorUtils.equals(outputFileFormat, output.outputFileFormat)
				&& ComparatorUtils.equals(
						outputFileActionList, output.outputFileActionList);
	}

	// 克隆
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Deep-copies the repository, the format and the action list. The list is assigned
        // directly rather than through setOutputFileActionList, which would delete the stored
        // actions of the copied list.
        ScheduledOutput output = (ScheduledOutput) super.clone();

        if (fileRepository != null) {
            output.setFileRepository((FileRepository) fileRepository.clone());
        }

        if (outputFileFormat != null) {
            output.setOutputFileFormat((OutputFormatProcessor) outputFileFormat.clone());
        }
        if (outputFileActionList != null) {
            output.outputFileActionList = (FileActionList) outputFileActionList.clone();
        }

        return output;
    }

	/**
     * 针对windows文件夹的特殊字符做处里
     * [/, \, :, *, ?, ", <, >, |] eg:/aaaa/bbb.html==>aaaabbb.html
     * @param fileName，待转换的文件名
     * @return 不带特殊字符的文件名
     */
    private String fileNameForWindows(String fileName){
    	// The colon becomes a full-width colon instead of being removed, and the other characters
    	// are deleted, e.g. "a:b?c" becomes "a：bc"; a null name throws.
    	String deFileName = fileName.replaceAll(":", "：");
    	deFileName = deFileName.replaceAll("\\*", "");
    	deFileName = deFileName.replaceAll("\"", "");
    	deFileName = deFileName.replaceAll("/", "");
    	deFileName = deFileName.replaceAll("\\\\", "");
    	deFileName = deFileName.replaceAll(">", "");
    	deFileName = deFileName.replaceAll("<", "");
    	deFileName = deFileName.replaceAll("\\?", "");
    	deFileName = deFileName.replaceAll("\\|", "");
    	return deFileName;
    }


	public String getUsernames() {
		return usernames;
	}


	public void setUsernames(String usernames) {
		this.usernames = usernames;
	}


	public boolean isSendEmailByUsername() {
		// Both flags and usernames are only stored and passed through JSON here.
		return isSendEmailByUsername;
	}


	public void setSendEmailByUsername(boolean isSendEmailByUsername) {
		this.isSendEmailByUsername = isSendEmailByUsername;
	}


	public boolean isCreateCPRByUsername() {
		return isCreateCPRByUsername;
	}


	public void setCreateCPRByUsername(boolean isCreateCPRByUsername) {
		this.isCreateCPRByUsername = isCreateCPRByUsername;
	}

}
