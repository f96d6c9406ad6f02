/*
 * An e-mail output action for scheduled tasks that holds recipients, subject, body and a preview
 * flag, stored through OBJECT_MAPPER in the fr_schedule_email table. analyzeJSON loads a stored
 * row by id or makes a new object and fills it from JSON, and createJSONConfig writes the same
 * keys back. At run time getFilesToDealWith can pick a PNG preview and then filters the files
 * through a plugin or default sender processor. doFileAction turns role tokens into user e-mails
 * when isRole is set, sends through the EmailManager, and wraps send failures in EmailException.
 * previewFile is set in getFilesToDealWith and read while sending, so that call must come first
 * for a preview to go out.
 */
package com.fr.schedule.output;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.fun.FileSenderProcessor;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;

/**
 * 邮件输出形式
 * 
 */
public class EmailNotification extends AbstractOutputFileAction {
	

	public static final String XML_TAG = "EmailNotification";
	
	public static final String TABLE_NAME = "fr_schedule_email";
	
	private static final String EMAIL_SEPARATOR = ",";
	
	//给ORMMaping使用，不要copy
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(EmailNotification.class, 
			new Table(TABLE_NAME), new FieldColumnMapper[] {
			new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
			new CommonFieldColumnMapper("toAddress", Types.VARCHAR, "toAddress", new ColumnSize(255), true),
			new CommonFieldColumnMapper("ccAddress", Types.VARCHAR, "ccAddress", new ColumnSize(255), true),
			new CommonFieldColumnMapper("bccAddress", Types.VARCHAR, "bccAddress", new ColumnSize(255), true),
			new CommonFieldColumnMapper("subject", Types.VARCHAR, "subject", new ColumnSize(255), true),
			new CommonFieldColumnMapper("bodyContent", Types.VARCHAR, "bodyContent", new ColumnSize(255), true),
			new CommonFieldColumnMapper("canPreviewAttach", Types.BOOLEAN, "canPreviewAttach", new ColumnSize(20), true),
            new CommonFieldColumnMapper("isRole", Types.BOOLEAN, "isRole", new ColumnSize(20), false),
		});
	
	
	private static final long serialVersionUID = 1L;
	/**
	 * Stays -1 until a stored row is loaded or an id is assigned.
	 */
	private long id = -1L;
	private String toAddress = null;
	private String ccAddress = null;
	private String bccAddress = null;
	private String subject;
	private String bodyContent;
	private Boolean canPreviewAttach;
	/**
	 * Not part of the JSON or the table mapping; it is filled by getFilesToDealWith and passed as
	 * the last argument to send.
	 */
	private File previewFile = null;
    //收件人是否为角色
    private boolean isRole = false;

	// logger
	private static FRLogger log = FRLogger.getLogger();

	public EmailNotification() {
		super();
	}
	


	public EmailNotification(String toAddress, String ccAddress,
			String bccAddress, String subject, String bodyContent,
			Boolean canPreviewAttach, boolean isRole) {
		super();
		this.toAddress = toAddress;
		this.ccAddress = ccAddress;
		this.bccAddress = bccAddress;
		this.subject = subject;
		this.bodyContent = bodyContent;
		this.canPreviewAttach = canPreviewAttach;
		this.isRole = isRole;
	}



	/**
	 *  默认实现
	 */
	@Override
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		// The keys match those read by analyzeJSON, and the id is included so a round trip loads
		// and updates the stored row instead of making a new one.
		jo.put("id", getId());
		jo.put("toAddress", getToAddress());
		jo.put("ccAddress", getCcAddress());
		jo.put("bccAddress", getBccAddress());
		jo.put("subject", getSubject());
		jo.put("bodyContent", getBodyContent());
		jo.put("canPreviewAttach", getCanPreviewAttach());
        jo.put("isRole", isRole());
		
		return jo;
	}

    public boolean isRole() {
        return isRole;
    }

    public void setRole(boolean role) {
        isRole = role;
    }

	@Override
	public OutputFileAction analyzeJSON(JSONObject jo) {
		try {

			EmailNotification emailNotification = null;
			if (jo.has("id")) {
				// With an id the stored object is loaded and its fields overwritten below; without
				// one a fresh object keeps id -1.
				emailNotification = (EmailNotification) ScheduleContext.createDAOSession().load(EmailNotification.class, jo.getLong("id"));
			} else {
				emailNotification = new EmailNotification();
			}

			// getString and getBoolean throw JSONException for a missing key, which ends in the
			// null return below; isRole uses optBoolean, so a missing key means false.
			String toAddress = jo.getString("toAddress");
			String ccAddress = jo.getString("ccAddress");
			String bccAddress = jo.getString("bccAddress");
			String subject = jo.getString("subject");
			String bodyContent = jo.getString("bodyContent");
			Boolean canPreviewAttach = jo.getBoolean("canPreviewAttach");
            boolean isRole = jo.optBoolean("isRole");

			String dealSubject;
			String dealBodyContent;
			// Subject and body are CJK-decoded; if decoding throws, the raw JSON strings are kept
			// instead.
			try {
				dealSubject = CodeUtils.cjkDecode(subject);
				dealBodyContent = CodeUtils.cjkDecode(bodyContent);
			} catch (Exception e) {
				dealSubject = jo.getString("subject");
				dealBodyContent = jo.getString("bodyContent");
			}

			emailNotification.setToAddress(toAddress);
			emailNotification.setCcAddress(ccAddress);
			emailNotification.setBccAddress(bccAddress);
			emailNotification.setSubject(dealSubject);
			emailNotification.setBodyContent(dealBodyContent);
			emailNotification.setCanPreviewAttach(canPreviewAttach);
            emailNotification.setRole(isRole);
			
			return emailNotification;
		} catch (JSONException e) {
			ScheduleLogUtils.error(e);
		}

		return null;
	}
	
	public ObjectTableMapper objectTableMapper2Register(){
		return null;
	}


	@Override
	public File[] getFilesToDealWith(File[] files) {
        // getCanPreviewAttach returns a Boolean; a null value is treated as false here.
        if(Boolean.TRUE.equals(getCanPreviewAttach())) {
        	 List<File> previews = new ArrayList<File>();
        	 // At most one PNG is collected, so the preview is that file; when none is found,
        	 // previewFile keeps whatever value it had before.
        	 if(getPngFromOutputFile(files)!=null) {
        		 previews.add(getPngFromOutputFile(files));
        	 }
        	 if(!previews.isEmpty()) {
        		 setPreviewFile(previews.toArray(new File[previews.size()])[0]);
        	 }
        	 
        }
        // A processor registered through ExtraPlatformClassManager takes precedence, and
        // DefaultFileSenderProcessor is used only when none is registered.
        FileSenderProcessor processor = ExtraPlatformClassManager.getInstance().getFileSenderProcessor();
		if (processor == null) {
			processor = new DefaultFileSenderProcessor();
		}
		return processor.filterFiles(files);
	}
	
	
	
	@Override
	public CompatiableIDFCMapper getExtraOutputFileActionForeignKey() {
		return null;
	}

	@Override
	public void doFileAction(File[] files) throws Exception {
		try {
			// Sends to the stored to-address; an EmailException is logged and rethrown, while
			// other exceptions pass up unlogged.
			doFileAction(files, getToAddress());
		} catch (EmailException e) {
			ScheduleLogUtils.error(e);
			throw e;
		}
	}
	
	public String getNeedMailUser() {
		return getNeedMailUser(getToAddress());
	}
	
	public String getNeedMailUser(String address) {
		boolean isRoleBool = false;
		if (address.indexOf("1_") != -1 || address.indexOf("2_") != -1) {
			isRoleBool = true;
		}
        if (!isRole || !isRoleBool) {
            return address;
        }

        StringBuffer sb = new StringBuffer();

        // Each comma-separated part is treated as one role token such as "2_5".
        String[] adds = address.split(",");

        List<User> userList = null;
        try {
            userList = UserControl.getInstance().findAllUser();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        for (String add : adds) {
            // The user ids of the current role are matched against all users, and users without an
            // e-mail are skipped.
            Set roleUserIDs = getUserIdsInRole(add);
            for (User user : userList) {
                long userID = user.getId();
                String userEmail = user.getEmail();
                if (StringUtils.isEmpty(userEmail)) {
                    continue;
                }
                //过滤掉重复的
                if (("," + sb.toString()).indexOf("," + userEmail + ",") == -1 && roleUserIDs.contains(userID)) {
                    sb.append(userEmail).append(",");
                }
            }
        }

        String ret = sb.toString();
        // Drops the trailing comma; when no user matched, the result is an empty string.
        if (ret.endsWith(",")) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    // "2_" 前缀为自定义角色，"1_" 前缀为部门职位角色
    protected Set getUserIdsInRole(String add) {
        // Parses the digits after the prefix, so "2_12" queries custom role 12; another prefix, a
        // parse error or a failed lookup gives an empty set, with errors logged.
        Set set = new HashSet();
        try {
            if (add.startsWith("2_")){
                int idBeginAt = "2_".length();
                String idStr = add.substring(idBeginAt);
                set = CustomRoleControl.getInstance().getUsersID(Integer.parseInt(idStr));
            } else if (add.startsWith("1_")) {
                int idBeginAt = "1_".length();
                String idStr = add.substring(idBeginAt);
                set = CompanyRoleControl.getInstance().getUsersID(Integer.parseInt(idStr));
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return set;
    }

    /**
     * When invalid addresses exist, builds a new MessagingException listing them joined by ";"
     * with a localized label and the cause; otherwise the original exception is returned. Valid
     * but unsent addresses are resent, joined by ",", with the same cc, bcc, subject, body, files
     * and preview, and if that resend throws, its exception replaces the returned one.
     */
    private MessagingException emailSendFailedProcess(File[] files, SendFailedException e) throws Exception {
        MessagingException messagingException = e;
        Address[] valids = e.getValidUnsentAddresses();
        Address[] invalids = e.getInvalidAddresses();
        if (!ArrayUtils.isEmpty(invalids)) {
            String invalid = StableUtils.join(invalids, ";");
            messagingException = new MessagingException("\n" + Inter.getLocText("FS-Schedule-Invalid_Unsent_Email_Address")  + invalid + "\n" + e.getCause());
        }
        if (!ArrayUtils.isEmpty(valids)) {
            String valid = StableUtils.join(valids, ",");

            getEmailManager().send(valid,
                    getCcAddress(),
                    getBccAddress(),
                    null,
                    dealWithParameter(getSubject()),
                    dealWithParameter(getBodyContent()),
                    files,
                    getPreviewFile());
        }

        return messagingException;
    }

	public void doFileAction(File[] files, String toAddress) throws Exception {
		// A blank to-address sends nothing and raises no error.
		if (StringUtils.isBlank(toAddress)) {
			return;
		}

        // Role tokens are resolved to e-mails before sending; an empty result is still passed to
        // send.
        String usersEmail = getNeedMailUser(toAddress);

		try {
			EmailManager emailManager = getEmailManager();
			if (emailManager == null) {
				throw new EmailException("Email Manager is not Configed!");
			}
			
			emailManager.send(usersEmail,
					getCcAddress(), getBccAddress(), null, 
					dealWithParameter(getSubject()),
					dealWithParameter(getBodyContent()),
					files, getPreviewFile());
		} catch (SendFailedException e) {
            // SendFailedException extends MessagingException, so it must be caught first; the
            // partial resend runs before the result is wrapped.
            throw new EmailException(emailSendFailedProcess(files, e));
		} catch (MessagingException e) {
			throw new EmailException(e);
		}
	}

	public static EmailManager getEmailManager() {
		// When the provider has no manager, a default one is created and stored in the provider,
		// so later calls get that same instance.
		EmailManager emailManager = ConfigManager.getProviderInstance().getEmailManager();
		/**
		 * getEmailManager可能为空
		 */
		if (emailManager == null) {
			emailManager = new EmailManager();
			ConfigManager.getProviderInstance().setEmailManager(emailManager);
		}
		return emailManager;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return this.id;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getToAddress() {
		return this.toAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}

	public String getCcAddress() {
		return this.ccAddress;
	}

	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}

	public String getBccAddress() {
		return this.bccAddress;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}

	public String getBodyContent() {
		// A null body is reported as "", so JSON output and sending get an empty string.
		if (bodyContent == null) {
			return "";
		}
		return this.bodyContent;
	}
	
	public void setCanPreviewAttach(Boolean canPreviewAttach) {
		this.canPreviewAttach = canPreviewAttach;
	}
	
	public Boolean getCanPreviewAttach() {
		return this.canPreviewAttach;
	}
	
	public void setPreviewFile (File previewFile) {
		this.previewFile = previewFile;
	}
	
	public File getPreviewFile() {
		return this.previewFile;
	}


	@Override
	public boolean equals(Object obj) {
		// Equality looks only at the to, cc and bcc addresses and isRole; id, subject, body and
		// the preview flag are ignored.
		if (!(obj instanceof EmailNotification)) {
			return false;
		}
		EmailNotification tmpOutputEmail = (EmailNotification) obj;
		return ComparatorUtils.equals(tmpOutputEmail.getBccAddress(), getBccAddress())
				&& ComparatorUtils.equals(tmpOutputEmail.getCcAddress(), getCcAddress())
				&& ComparatorUtils.equals(tmpOutputEmail.getToAddress(), getToAddress())
                && ComparatorUtils.equals(tmpOutputEmail.isRole(), isRole());
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
        return (EmailNotification) super.clone();
	}

	public boolean isEmailNotification() {
		return true;
	}


	@Override
	public String getJsonTag() {
		return "emailNotification";
	}
	
	
}
