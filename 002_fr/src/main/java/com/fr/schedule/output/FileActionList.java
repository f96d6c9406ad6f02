/*
 * Keeps a schedule's output actions as a list, with five known action kinds also held in typed
 * fields and all other kinds kept as a JSON string that maps each action's class name to its
 * config. addFileAction fills both the list and these fields, while synFileActionList and
 * setExtraOutputFileActions rebuild the list from them. OBJECT_MAPPER stores the instance in one
 * table row: the typed actions are stored by their ids, and the JSON column is rewritten so that
 * each class name maps to a saved action id instead of a full config.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public class FileActionList extends ArrayList{

	/**
	 * Stays -1 until setId is called.
	 */
	private long id = -1;
	private EmailNotification emailNotification = null;
	private FTPTransmission ftpTransmission = null;
    private PrintRWorkbookAction printRWorkbookAction = null;
    private ClassOutputFileAction classOutputFileAction = null;


	private PushOutputFileAction pushOutputFileAction = null;
   public static final String TABLE_NAME = "fr_schedule_actionlist";
   public static final String EXTRA_OUTPUT_FILE_ACTION_COLUMN_NAME = "extraOutputFileActions";

   /**
    * JSON text such as {"some.ActionClass": {...config...}}, with at most one entry per class
    * name; null until an action of an unlisted kind is added or the string is set.
    */
   private String extraOutputFileActions = null;
	
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Returns the result of the first add, so the caller learns whether the action entered the
	 * list; the instanceof chain routes each action to at most one typed field or to the JSON
	 * string.
	 */
	public boolean addFileAction(OutputFileAction action){
		boolean add = super.add(action);
        if(action instanceof EmailNotification) {
		    emailNotification = (EmailNotification)action;
        } else if (action instanceof FTPTransmission){
            ftpTransmission = (FTPTransmission) action;
        } else if (action instanceof PrintRWorkbookAction){
            printRWorkbookAction = (PrintRWorkbookAction) action;   
        } else if (action instanceof ClassOutputFileAction){ 
            classOutputFileAction = (ClassOutputFileAction) action;
        } else if(action instanceof PushOutputFileAction) {
            pushOutputFileAction = (PushOutputFileAction) action;
        } else {
            // Existing text is parsed again and extended rather than replaced, so earlier extra
            // actions keep their entries.
            try{        //保存或更新除前面以外，其他的输出到某地的工作
            	JSONObject classConfigJSON = null;
                if (extraOutputFileActions == null){
                	classConfigJSON = new JSONObject();
                } else {
                	classConfigJSON = new JSONObject(extraOutputFileActions);
                }
                // put replaces any earlier entry for the same class, so a second action of one
                // class overwrites the first one's config in the string, though both stay in the
                // list.
                classConfigJSON.put(action.getClass().getName(), action.createJSONConfig());
                extraOutputFileActions = classConfigJSON.toString();          	
            }
            catch (JSONException e){
            	// On a JSON failure the action is still in the list, but extraOutputFileActions
            	// keeps its previous value.
            	FRLogger.getLogger().error(e.getMessage());
            }
        }
        
        if (!this.contains(action)){
        	this.add(action);
        }

        return add;
	}

	/*
	 * 将已设置的各输出动作加入列表，并解析其他输出动作的配置。
	 */
	public void synFileActionList(){
		 // Copies each typed field into the list with no membership check, then appends the
		 // actions decoded from the JSON string.
		 if (emailNotification != null) {
			 this.add(emailNotification);
		 }
		 
		 if (ftpTransmission != null){
			 this.add(ftpTransmission);
		 }
		 
		 if (classOutputFileAction != null) {
			 this.add(classOutputFileAction);
		 }

		 if (printRWorkbookAction != null) {
			 this.add(printRWorkbookAction);
		 }

		 if (pushOutputFileAction != null) {
			 this.add(pushOutputFileAction);
		 }
		 
		 transformExtraOutFileAction();
	}

  private void transformExtraOutFileAction(){
	  try{
		    // Every key must be a loadable class name with a no-argument constructor whose
		    // analyzeJSON returns the configured action.
		    JSONObject classConfigJSON = new JSONObject(extraOutputFileActions);
	        Iterator keys = classConfigJSON.keys();
	        while(keys.hasNext()){
	        	String name= (String) keys.next();
	        	JSONObject objectConfigJson = classConfigJSON.getJSONObject(name);
	        	OutputFileAction fileAction = ((OutputFileAction) Class.forName(name).newInstance()).analyzeJSON(objectConfigJson);
                // The membership check keeps a repeated call, such as synFileActionList after
                // setExtraOutputFileActions, from adding equal actions twice.
                if (!this.contains(fileAction)){
                    this.add(fileAction);
                }
	        }    
	    } catch(Exception e){
	    	// Any failure, including a bad class name, stops the loop, so keys after the failing
	    	// one are not added.
	    	FRLogger.getLogger().error(e.getMessage());
	    }
  }

  	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public EmailNotification getEmailNotification() {
		return emailNotification;
	}

	public void setEmailNotification(EmailNotification emailNotification) {
		this.emailNotification = emailNotification;
	}
	
	public FTPTransmission getFtpTransmission() {
		return ftpTransmission;
	}

	public void setFtpTransmission(FTPTransmission ftpTransmission) {
		this.ftpTransmission = ftpTransmission;
	}
        
    public PrintRWorkbookAction getPrintRWorkbookAction() {
		return printRWorkbookAction;
	}

	public void setPrintRWorkbookAction(PrintRWorkbookAction printRWorkbookAction) {
		this.printRWorkbookAction = printRWorkbookAction;
	}

	public ClassOutputFileAction getClassOutputFileAction() {
		return classOutputFileAction;
	}

	public void setClassOutputFileAction(ClassOutputFileAction classOutputFileAction) {
		this.classOutputFileAction = classOutputFileAction;
	}

    public PushOutputFileAction getPushOutputFileAction() {
        return pushOutputFileAction;
    }

    public void setPushOutputFileAction(PushOutputFileAction pushOutputFileAction) {
        this.pushOutputFileAction = pushOutputFileAction;
    }

    public String getExtraOutputFileActions() {
        return extraOutputFileActions;
    }

    /**
     * Setting the string also decodes it into list entries at once.
     */
    public void setExtraOutputFileActions(String extraOutputFileActions) {
        this.extraOutputFileActions = extraOutputFileActions;
        transformExtraOutFileAction();
    }

    /**
     * Only the field is cleared; an action already in the list stays there.
     */
    public void resetPushOutputFileAction() {
        pushOutputFileAction = null;
    }

	/**
	 * Each typed action column holds the action's id, not its contents, under the column names
	 * emailId, ftpId, printId, classId and pushId.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FileActionList.class,
    new Table(TABLE_NAME),
    new FieldColumnMapper[]{
    new PrimaryKeyFCMapper("id", 4, new ColumnSize(20), false, true),
    new CompatiableIDFCMapper(EmailNotification.class, "emailNotification", -5, "emailId", new ColumnSize(255), true),
    new CompatiableIDFCMapper(FTPTransmission.class, "ftpTransmission", -5, "ftpId", new ColumnSize(255), true),
    new CompatiableIDFCMapper(PrintRWorkbookAction.class, "printRWorkbookAction", -5, "printId", new ColumnSize(255), true),
    new CompatiableIDFCMapper(ClassOutputFileAction.class, "classOutputFileAction", -5, "classId", new ColumnSize(255), true),
    new CompatiableIDFCMapper(PushOutputFileAction.class, "pushOutputFileAction", -5, "pushId", new ColumnSize(255), true),
    new CommonFieldColumnMapper("extraOutputFileActions", 12, EXTRA_OUTPUT_FILE_ACTION_COLUMN_NAME, new ColumnSize(255), false,
            new FCValueMapper() {
                // Turns the in-memory config string into the stored id string: each entry is
                // rebuilt as an action, saved through a new DAO session, and its config is
                // replaced by the id. For example, {"x.A": {...}} becomes {"x.A": 7} if the save
                // gives id 7.
                public Object field2Value(Object fieldValue) {
                    try{
                        JSONObject fieldValueJSON = new JSONObject();
                        // A null field yields the empty object, so the stored text is "{}".
                        if (fieldValue != null){
                        	fieldValueJSON = new JSONObject(fieldValue.toString());
                        }
                        JSONObject resultJSON = new JSONObject();
                        Iterator keys = fieldValueJSON.keys();
                        while(keys.hasNext()){
                        	String name= (String) keys.next();
                        	OutputFileAction fileAction = ((OutputFileAction) Class.forName(name).newInstance()).analyzeJSON(fieldValueJSON.getJSONObject(name));
                            ScheduleContext.createDAOSession().saveOrUpdate(fileAction);
                            resultJSON.put(name, fileAction.getId());                    
                        }
                        return resultJSON.toString();
                    } catch(Exception e){
                    	FRLogger.getLogger().error(e.getMessage());
                    }
                    // Any parse, class or save failure is logged and the column value becomes
                    // null.
                    return null;
                }
                // Reverses field2Value: each stored id is loaded by its class and replaced by that
                // action's createJSONConfig, which gives back the class-to-config form that
                // transformExtraOutFileAction reads.
                public Object value2Field(Object value) {
                   try{
                        JSONObject fieldValueJSON = new JSONObject();
                        if (value != null){
                        	fieldValueJSON = new JSONObject(value.toString());
                        }
                        JSONObject resultJSON = new JSONObject();
                        Iterator keys = fieldValueJSON.keys();
                        while(keys.hasNext()){
                        	String name = (String) keys.next();
                        	// getLong expects the number that field2Value wrote for this key.
                        	long fileActionID = fieldValueJSON.getLong(name);
                        	OutputFileAction fileAction = (OutputFileAction) ScheduleContext.createDAOSession().load(Class.forName(name), fileActionID);
                        	resultJSON.put(name, fileAction.createJSONConfig());                    
                        }
                        return resultJSON.toString();
                    } catch(Exception e){
                    	FRLogger.getLogger().error(e.getMessage());
                    }
                    // Any failure yields a null field, so no extra actions are restored for this
                    // row.
                    return null;
                }
            })
    });

}
