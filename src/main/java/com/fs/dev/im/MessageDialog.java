/*
 * A modal AWT message box that shows one or more lines of text with a chosen set of buttons and
 * returns which button closed it, as one of the MR codes. Callers pass text to a showDialog
 * overload in one of three forms: separate arguments, a string array, or one "~"-separated string
 * that rollerMessage splits into message, title, addon text and arguments. show fills "#" markers
 * with the arguments, lays out one label per non-blank line, then sizes and places the window. It
 * then blocks in the modal show until a button, the window close box or the optional auto-hide
 * timer calls dispose. dispose clears the per-call state through reset but keeps Result, so
 * showDialog can still return it, and then passes it to the callback if one is set.
 */
package com.fs.dev.im;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

public class MessageDialog extends Dialog {

   /**
    * Result codes returned by showDialog and also used in button arrays to choose which buttons
    * appear; after show, MRUNKNOWN is what remains when the dialog closes without a button press.
    */
   public static final int MRUNKNOWN=0;
   public static final int MRYES=1;
   public static final int MRNO=2;
   public static final int MROK=3;
   public static final int MRCANCEL=4;
   public static final int MRRETRY=5;
   public static final int MRIGNORE=6;

   /**
    * Placement codes for setPosition; DESIGN and any value not handled there leave the current
    * location as it is.
    */
   public static final int DESIGN=0;
   public static final int LEFT=1;
   public static final int CENTER=2;
   public static final int RIGHT=3;
   public static final int TOP_LEFT=4;
   public static final int TOP_CENTER=5;
   public static final int TOP_RIGHT=6;
   public static final int BOTTOM_LEFT=7;
   public static final int BOTTOM_CENTER=8;
   public static final int BOTTOM_RIGHT=9;

   // delimiter between message, title, addon message and arguments
   public static final String DELIMETER="~";

   /**
    * The ivj components are created lazily by their getters, so code reaches them through the
    * getters rather than these fields.
    */
   private Panel ivjBtnPanel = null;
   private Button ivjCancelBtn = null;
   private Panel ivjContentsPane = null;
   /**
    * One listener shared by every button and by the window; it dispatches on the event source.
    */
   IvjEventHandler ivjEventHandler = new IvjEventHandler();
   private Button ivjOKBtn = null;
   private Panel ivjWorkPanel = null;
   /**
    * Code of the last button pressed; show sets it to MRUNKNOWN and reset leaves it alone, so it
    * survives dispose.
    */
   private int Result=0;
   private Button ivjIgnoreBtn = null;
   private Button ivjNoBtn = null;
   private Button ivjRetryBtn = null;
   private Button ivjYesBtn = null;
   private FlowLayout ivjBtnPanelFlowLayout = null;
   /**
    * Placement applied by show; reset puts it back to CENTER.
    */
   private int Position=CENTER;
   /**
    * Pixel width estimated by setButton for the button row: 60 per button plus 10 between
    * neighbours.
    */
   private int ButtonWide=0;
   /**
    * Lower bounds for the size chosen by setScreenAdjustment; they match the size set in
    * initialize.
    */
   private static final int SCREENWIDTH=400;
   private static final int SCREENHEIGHT=150;
   private boolean Alert=false;
   /**
    * Button codes in display order; the first entry is the one given focus.
    */
   private int[] button={MROK};
   /**
    * Count of non-blank lines laid out by setOverallMessage; it grows on every layout and only
    * reset sets it back to zero.
    */
   private int Counter=0;
   /**
    * Total pixel height of the message labels, recomputed by setOverallMessage.
    */
   private int Height=0;
   private StringBuffer Message=new StringBuffer("");
   private StringBuffer Addon=new StringBuffer("");
   /**
    * Values put in place of each ReplacingCode marker, in order across the message and then the
    * addon text.
    */
   private String[] Arguments=null;
   /**
    * Marker filled with arguments by setReplaceMessage; StringTokenizer treats each of its
    * characters as a separate delimiter.
    */
   private String ReplacingCode="#";
   private String ReplacedCode="%s";
   /**
    * Laid-out lines joined with no separator, filled by setOverallMessage.
    */
   private StringBuffer AllMessage=new StringBuffer("");
   /**
    * Holds the component reached so far while getFrame walks up the parent chain.
    */
   private Object frame=null;
   private boolean AutoHide=false;
   /**
    * Delay in milliseconds before an auto-hide dialog disposes itself.
    */
   private int TimeOut=3000;
   private javax.swing.Timer timer=null;
   private boolean enable=true;
   
   /**
    * Matches the source against each button getter; after the first call a getter returns the same
    * instance, so the == tests compare against the buttons actually placed in the panel.
    */
   class IvjEventHandler implements ActionListener, WindowListener {
      public void actionPerformed(ActionEvent e) {
         if (e.getSource() == MessageDialog.this.getOKBtn()) 
            connEtoC2(e);
         if (e.getSource() == MessageDialog.this.getCancelBtn()) 
            connEtoC3(e);
         if (e.getSource() == MessageDialog.this.getYesBtn()) 
            connEtoC4(e);
         if (e.getSource() == MessageDialog.this.getNoBtn()) 
            connEtoC5(e);
         if (e.getSource() == MessageDialog.this.getRetryBtn()) 
            connEtoC6(e);
         if (e.getSource() == MessageDialog.this.getIgnoreBtn()) 
            connEtoC7(e);
      };
      public void windowActivated(WindowEvent e) {
         connEtoW1(e);
      };
      public void windowClosed(WindowEvent e) {};
      /**
       * Closing the window disposes without setting a result, so showDialog returns MRUNKNOWN in
       * that case.
       */
      public void windowClosing(WindowEvent e) {
         connEtoC1(e);
      };
      public void windowDeactivated(WindowEvent e) {};
      public void windowDeiconified(WindowEvent e) {};
      public void windowIconified(WindowEvent e) {};
      public void windowOpened(WindowEvent e) {};
   };
   /**
    * Optional receiver told the result on dispose, together with the stored event.
    */
   private CallBackInterface callBack;
   private InstantMessageEvent event;
   
   /**
    * Every constructor builds the components and listeners first, then stores the optional
    * callback and the event handed back to it when the dialog is disposed.
    */
   public MessageDialog(Dialog owner) {
	   this(owner, null, null);
   }
   
   public MessageDialog(Dialog owner, CallBackInterface callback) {
	   this(owner, callback, null);
   }
   
   public MessageDialog(Dialog owner, CallBackInterface callback, InstantMessageEvent event) {
      super(owner);
      initialize();
      
      setCallBack(callback);
      setInstantMessageEvent(event);
   }
   
   public MessageDialog(Frame owner) {
	   this(owner, null, null);
   }
   
   public MessageDialog(Frame owner, CallBackInterface callback) {
	   this(owner, callback, null);
   }
   
   public MessageDialog(Frame owner, CallBackInterface callback, InstantMessageEvent event) {
      super(owner);
      initialize();
      setCallBack(callback);
      setInstantMessageEvent(event);
   }

   /**
    * Each button handler records its code before disposing, because dispose hands the result to
    * the callback and the modal show returns right after.
    */
   private void cancelBtn_ActionPerformed(ActionEvent actionEvent) {
		setResult(MRCANCEL);
		doDispose();
   };
   /**
    * connEtoC1:  (MessageDialog.window.windowClosing(java.awt.event.WindowEvent) --> MessageDialog.doDispose()V)
    */
   private void connEtoC1(WindowEvent e) {
      // Wrapped calls pass any Throwable to handleException instead of letting it reach the AWT
      // event thread.
      try {
         this.doDispose();
      } catch (Throwable ivjExc) {handleException(ivjExc);}
   }
   /**
    * connEtoC2:  (OKBtn.action.actionPerformed(java.awt.event.ActionEvent) --> MessageDialog.oKBtn_ActionPerformed(Ljava.awt.event.ActionEvent;)V)
    */
   private void connEtoC2(ActionEvent e) {
      try {
         this.oKBtn_ActionPerformed(e);
      } catch (Throwable ivjExc) {handleException(ivjExc);}
   };
   /**
    * connEtoC3:  (CancelBtn.action.actionPerformed(java.awt.event.ActionEvent) --> MessageDialog.cancelBtn_ActionPerformed(Ljava.awt.event.ActionEvent;)V)
    */
   private void connEtoC3(ActionEvent e) {
      try {
         this.cancelBtn_ActionPerformed(e);
      } catch (Throwable ivjExc) {handleException(ivjExc);}
   };
   /**
    * connEtoC4:  (YesBtn.action.actionPerformed(java.awt.event.ActionEvent) --> MessageDialog.yesBtn_ActionPerformed(Ljava.awt.event.ActionEvent;)V)
    */
   private void connEtoC4(ActionEvent e) {
      try {
         this.yesBtn_ActionPerformed(e);
      } catch (Throwable ivjExc) {handleException(ivjExc);}
   };
   /**
    * connEtoC5:  (NoBtn.action.actionPerformed(java.awt.event.ActionEvent) --> MessageDialog.noBtn_ActionPerformed(Ljava.awt.event.ActionEvent;)V)
    */
   private void connEtoC5(ActionEvent e) {
      try {
         this.noBtn_ActionPerformed(e);
      } catch (Throwable ivjExc) {handleException(ivjExc);}
   };
   /**
    * connEtoC6:  (RetryBtn.action.actionPerformed(java.awt.event.ActionEvent) --> MessageDialog.retryBtn_ActionPerformed(Ljava.awt.event.ActionEvent;)V)
    */
   private void connEtoC6(ActionEvent e) {
      try {
         this.retryBtn_ActionPerformed(e);
      } catch (Throwable ivjExc) {handleException(ivjExc);}
   };
   /**
    * connEtoC7:  (IgnoreBtn.action.actionPerformed(java.awt.event.ActionEvent) --> MessageDialog.ignoreBtn_ActionPerformed(Ljava.awt.event.ActionEvent;)V)
    */
   private void connEtoC7(ActionEvent e) {
      try {
         this.ignoreBtn_ActionPerformed(e);
      } catch (Throwable ivjExc) {handleException(ivjExc);}
   };
   /**
    * connEtoW1:  (MessageDialog.window.windowActivated(java.awt.event.WindowEvent) --> MessageDialog.connEtoW1(Ljava.awt.event.WindowEvent;)V)
    */
   private void connEtoW1(WindowEvent e) {
      // Moves focus to the button for the first code in the array; it runs on window activation
      // and once from show with a null event, which it never reads. A code with no button, such as
      // MRUNKNOWN, does nothing.
      if (getButton() == null || getButton().length <= 0)
         return;
      switch (getButton()[0]) {
	      case MRYES:
		      getYesBtn().requestFocus();
		      break;
	      case MRNO:
		      getNoBtn().requestFocus();
		      break;
	      case MROK:
		      getOKBtn().requestFocus();
		      break;
	      case MRCANCEL:
		      getCancelBtn().requestFocus();
		      break;
	      case MRRETRY:
		      getRetryBtn().requestFocus();
		      break;
	      case MRIGNORE:
		      getIgnoreBtn().requestFocus();
  
      };
   };

	public void dispose() {
		// The order matters: the timer is stopped so it cannot fire later, reset clears the
		// message state for the next use, and the callback runs last. Result is not touched by
		// reset, so the callback still gets the pressed button.
		if (timer != null)
			timer.stop();
		reset();
		super.dispose();
		if (callBack != null)
			callBack.notifyCallBack(getResult(), event);
	}
   
   private void doDispose() {
	   dispose();
   }
   
   private String getAddonMessage() {
      return Addon.toString();
   };

   private boolean getAlert() {
      return Alert;
   };

   private String[] getArguments() {
      return Arguments;
   };
   /**
    * Return the BtnPanel property value.
    * @return java.awt.Panel
    */
   private Panel getBtnPanel() {
      // The panel starts with all six buttons; setButton clears it and adds only the requested
      // ones. The nested getBtnPanel calls return the field already assigned above.
      if (ivjBtnPanel == null)
         try {
            ivjBtnPanel = new java.awt.Panel();
            ivjBtnPanel.setName("BtnPanel");
            ivjBtnPanel.setLayout(getBtnPanelFlowLayout());
            getBtnPanel().add(getOKBtn(), getOKBtn().getName());
            getBtnPanel().add(getCancelBtn(), getCancelBtn().getName());
            getBtnPanel().add(getYesBtn(), getYesBtn().getName());
            getBtnPanel().add(getNoBtn(), getNoBtn().getName());
            getBtnPanel().add(getRetryBtn(), getRetryBtn().getName());
            getBtnPanel().add(getIgnoreBtn(), getIgnoreBtn().getName());
         } catch (Throwable ivjExc) {handleException(ivjExc);}
      return ivjBtnPanel;
   }
   /**
    * Return the BtnPanelFlowLayout property value.
    * @return java.awt.FlowLayout
    */
   private FlowLayout getBtnPanelFlowLayout() {
      // Makes a new layout on each call with a 10-pixel gap between buttons, matching the gap
      // counted in ButtonWide.
      FlowLayout ivjBtnPanelFlowLayout=null;
      try {
         ivjBtnPanelFlowLayout=new FlowLayout();
         ivjBtnPanelFlowLayout.setHgap(10);
      } catch (Throwable ivjExc) {handleException(ivjExc);}
      return ivjBtnPanelFlowLayout;
   }

   private static void getBuilderData() {
   };

   private int[] getButton() {
      return button;
   };
   /**
    * Return the CancelBtn property value.
    * @return java.awt.Button
    */
   private Button getCancelBtn() {
      if (ivjCancelBtn == null)
         try {
            ivjCancelBtn = new java.awt.Button();
            ivjCancelBtn.setName("CancelBtn");
            ivjCancelBtn.setActionCommand("CANCEL");
            ivjCancelBtn.setLabel(" Cancel ");
         } catch (Throwable ivjExc) {handleException(ivjExc);}
      return ivjCancelBtn;
   }
   /**
    * Return the ContentsPane property value.
    * @return java.awt.Panel
    */
   private Panel getContentsPane() {
      if (ivjContentsPane == null)
         try {
            ivjContentsPane = new java.awt.Panel();
            ivjContentsPane.setName("ContentsPane");
            // Message labels go in the center and the button row along the bottom.
            ivjContentsPane.setLayout(new BorderLayout());
            getContentsPane().add(getWorkPanel(), "Center");
            getContentsPane().add(getBtnPanel(), "South");
         } catch (Throwable ivjExc) {handleException(ivjExc);}
      return ivjContentsPane;
   }

   protected Frame getFrame(Object object) {
	   Frame frame=null;
	   
      // Walks getParent from the given object until a Frame is found; if the chain ends first, or
      // object is null, a new Frame is returned. A non-null object must be a Component, because of
      // the cast in the walk.
      setObject(object);
      while (getObject() != null && !(getObject() instanceof Frame))
         setObject(((Component)getObject()).getParent());
      if (getObject() != null)
         frame=(Frame)getObject();
      else
         frame=new Frame();
         
      return frame;
      
   };
   /**
    * Return the IgnoreBtn property value.
    * @return java.awt.Button
    */
   private Button getIgnoreBtn() {
      if (ivjIgnoreBtn == null)
         try {
            ivjIgnoreBtn = new java.awt.Button();
            ivjIgnoreBtn.setName("IgnoreBtn");
            ivjIgnoreBtn.setActionCommand("IGNORE");
            ivjIgnoreBtn.setLabel(" Ignore ");
         } catch (Throwable ivjExc) {handleException(ivjExc);}
      return ivjIgnoreBtn;
   }

   private String getMessage() {
      return Message.toString();
   };
   /**
    * Return the NoBtn property value.
    * @return java.awt.Button
    */
   private Button getNoBtn() {
      if (ivjNoBtn == null)
         try {
            ivjNoBtn = new java.awt.Button();
            ivjNoBtn.setName("NoBtn");
            ivjNoBtn.setActionCommand("No");
            ivjNoBtn.setLabel("   No   ");
         } catch (Throwable ivjExc) {handleException(ivjExc);}
      return ivjNoBtn;
   }

   private Object getObject() {
      return frame;
   };
   /**
    * Return the OKBtn property value.
    * @return java.awt.Button
    */
   private Button getOKBtn() {
      if (ivjOKBtn == null)
         try {
            ivjOKBtn = new java.awt.Button();
            ivjOKBtn.setName("OKBtn");
            ivjOKBtn.setActionCommand("OK");
            ivjOKBtn.setLabel("    OK    ");
         } catch (Throwable ivjExc) {handleException(ivjExc);}
      return ivjOKBtn;
   }

   public String getOverallMessage() {
      // Rebuilds the labels and fills in any arguments as a side effect, so calling this also
      // replaces the work panel contents.
      setOverallMessage();
      return AllMessage.toString();
   };

   public int getPosition() {
      return Position;
   };

   private int getResult() {
	   return Result;
   };
   /**
    * Return the RetryBtn property value.
    * @return java.awt.Button
    */
   private Button getRetryBtn() {
      if (ivjRetryBtn == null)
         try {
            ivjRetryBtn = new java.awt.Button();
            ivjRetryBtn.setName("RetryBtn");
            ivjRetryBtn.setActionCommand("RETRY");
            ivjRetryBtn.setLabel("   Retry   ");
         } catch (Throwable ivjExc) {handleException(ivjExc);}
      return ivjRetryBtn;
   }
   /**
    * Return the WorkPanel property value.
    * @return java.awt.Panel
    */
   private Panel getWorkPanel() {
      if (ivjWorkPanel == null)
         try {
            ivjWorkPanel = new java.awt.Panel();
            ivjWorkPanel.setName("WorkPanel");
            ivjWorkPanel.setLayout(new GridBagLayout());
         } catch (Throwable ivjExc) {handleException(ivjExc);}
      return ivjWorkPanel;
   }
   /**
    * Return the YesBtn property value.
    * @return java.awt.Button
    */
   private Button getYesBtn() {
      if (ivjYesBtn == null)
         try {
            ivjYesBtn = new java.awt.Button();
            ivjYesBtn.setName("YesBtn");
            ivjYesBtn.setActionCommand("YES");
            ivjYesBtn.setLabel("   Yes   ");
         } catch (Throwable ivjExc) {handleException(ivjExc);}
      return ivjYesBtn;
   }

   private void handleException(Throwable exception) {};

   private void ignoreBtn_ActionPerformed(ActionEvent actionEvent) {
		setResult(6);
		doDispose();
   }

   private void initConnections() throws Exception {
      // initialize calls this once; a second call would register the shared handler twice.
      addWindowListener(ivjEventHandler);
      getOKBtn().addActionListener(ivjEventHandler);
      getCancelBtn().addActionListener(ivjEventHandler);
      getYesBtn().addActionListener(ivjEventHandler);
      getNoBtn().addActionListener(ivjEventHandler);
      getRetryBtn().addActionListener(ivjEventHandler);
      getIgnoreBtn().addActionListener(ivjEventHandler);
   }

   private void initialize() {
      // Errors while building are passed to handleException, so construction itself does not throw
      // from here.
      try {
         setResizable(true);
         setModal(true);
         setName("MessageDialog");
         setLayout(new java.awt.BorderLayout());
         setSize(400, 150);
         setTitle("Message Dialog");
         add(getContentsPane(), "Center");
         initConnections();
      } catch (Throwable ivjExc) {handleException(ivjExc);}
   }
   public boolean isAutoHide() {
	   return AutoHide;
   };

   public static void main(String[] args) {
	   try {
		   // Demo that shows an OK-only dialog on a fresh Frame and ends the program when the
		   // window is closed; the close handler added here runs alongside the shared one.
		   MessageDialog aMessageDialog = new MessageDialog(new Frame());
		   aMessageDialog.setModal(true);

		   aMessageDialog.addWindowListener(new WindowAdapter() {
			   public void windowClosing(WindowEvent e) {
				   System.exit(0);
			   };
		   });
           aMessageDialog.setVisible(true);
   	}
   	catch (Throwable exception) {
   		System.err.println("Exception occurred in main() of java.awt.Dialog");
   		exception.printStackTrace(System.out);
   	}
   };

   private void noBtn_ActionPerformed(ActionEvent actionEvent) {
		setResult(2);
		doDispose();
   }

   private void oKBtn_ActionPerformed(ActionEvent actionEvent) {
		setResult(3);
		doDispose();
   };

   public String replaceString(String string, String oldcode, String newcode) {
      // Calls substitute until oldcode no longer occurs; for example replaceString("a#b#c", "#",
      // "-") returns "a-b-c".
      while (string.indexOf(oldcode) != -1)
         string=substitute(string,oldcode,newcode);
      return string;
   };
   public void reset() {
      // Restores the per-call defaults; Result, TimeOut, ButtonWide and the buttons in the panel
      // are left alone, and setButton rebuilds the panel on the next showDialog.
      Position=CENTER;
      Alert=false;
      button= new int[] { MROK };
      Height=0;
      Counter=0;
      Message=new StringBuffer("");
      Addon=new StringBuffer("");
      Arguments=null;
      ReplacingCode="#";
      AllMessage=new StringBuffer("");
      setTitle("Message Dialog");
      setModal(true);
      AutoHide=false;
      enable=true;
   }

   private void retryBtn_ActionPerformed(ActionEvent actionEvent) {
		setResult(5);
		doDispose();
   }
   /**
    * Splits a "message~title~addon~arg..." string into its parts.
    */
   private void rollerMessage(String message) {
      // A message with no "~", or whose first "~" is at index 0, is kept whole. StringTokenizer
      // skips empty parts, so "a~~c" makes "c" the title. Example: "Saved # to #~Done~See
      // log~a.txt~disk" gives message "Saved # to #", title "Done", addon "See log" and arguments
      // {"a.txt","disk"}; with no parts past the addon, Arguments keeps its earlier value.
      if (message == null)
         return;
      setMessage(message);
      if (message.indexOf(DELIMETER) > 0) {
         java.util.StringTokenizer token=new java.util.StringTokenizer(message,DELIMETER);
         if (token.hasMoreTokens())
            setMessage(token.nextToken());
         if (token.hasMoreTokens())
            setTitle(token.nextToken());
         if (token.hasMoreTokens())
            setAddonMessage(token.nextToken());
         Vector vector=new Vector();
         while(token.hasMoreTokens())
            vector.addElement(token.nextToken());
         if (vector.size() > 0) {
            Arguments=new String[vector.size()];
            int sz=vector.size();
            for (int i=0; i < sz; i++)
               Arguments[i]=(String)vector.elementAt(i);
            return;
         } // end of if () 
         return;
      } // end of if () 
   };

   public void setAddonMessage(String msg) {
      if (msg == null)
         return;
      Addon=new StringBuffer(msg);
   };

   public void setAlert(boolean alert) {
      Alert=alert;
   };

   public void setArguments(String[] arguments) {
      Arguments=arguments;
   };
   public void setAutoHide(boolean hide) {
	   AutoHide=hide;
   };
   public void setAutoHide(boolean hide, int timeout) {
	   AutoHide=hide;
	   TimeOut=timeout;
   };

   public void setButton(int[] btn) {
      // A null array is ignored and the current buttons stay.
      if (btn == null)
         return;
      button=btn;
      ButtonWide=0;
      // The panel is emptied first so repeated calls do not pile up buttons.
      getBtnPanel().removeAll();
      getBtnPanel().setLayout(getBtnPanelFlowLayout());
      if (btn == null || btn.length <= 0)
         return;
      // Each known code adds its button in array order and 60 to ButtonWide, which starts at the
      // gaps between entries; for {MRYES,MRNO} that is 10+60+60 = 130. An unknown code adds no
      // button but still counts a gap.
      ButtonWide=(btn.length-1)*10;
      for (int i=0; i < btn.length; i++) {
         switch (btn[i]) {
		   case MROK:
               getBtnPanel().add(getOKBtn());
               ButtonWide+=60;
			   break;
		   case MRYES:
               getBtnPanel().add(getYesBtn());
               ButtonWide+=60;
			   break;
		   case MRNO:
               getBtnPanel().add(getNoBtn());
               ButtonWide+=60;
			   break;
		   case MRCANCEL:
               getBtnPanel().add(getCancelBtn());
               ButtonWide+=60;
			   break;
		   case MRRETRY:
               getBtnPanel().add(getRetryBtn());
               ButtonWide+=60;
			   break;
		   case MRIGNORE:
               getBtnPanel().add(getIgnoreBtn());
               ButtonWide+=60;
         } // end of switch ()
      }
   };
   
   public void setCallBack(CallBackInterface callback) {
	   this.callBack = callback;
   };

   public void setInstantMessageEvent(InstantMessageEvent event) {
	   this.event = event;
   };
   
   public void setMessage(String msg) {
      if (msg == null)
         return;
      Message=new StringBuffer(msg);
   };

   private void setObject(Object object) {
      frame=object;
   };
   /**
    * Rebuilds the message labels and returns the widest line in pixels.
    */
   private int setOverallMessage() {
	   String msg = null;
	   int wide = 0;
	   int y = 0;
	   Label label;
      
      // Arguments are substituted first so the widths are measured on the final text.
      setReplaceMessage();
      AllMessage=new StringBuffer("");
      wide=0;
      y=0;
      Height=0;
      Font font = getFont();
      if (font == null)
         font=new Font("Dialog", 0, 12);
      FontMetrics fm=getFontMetrics(font);
      // Line height is font height plus leading plus 7, and each label also adds its top and
      // bottom insets of 2; with a height of 15 and no leading, each line adds 22+4 = 26 to
      // Height.
      int fmhigh=fm.getHeight() + fm.getLeading() + 7;
      getWorkPanel().removeAll();
      GridBagConstraints cons = new GridBagConstraints();
      cons.insets=new Insets(2,2,2,2);
      cons.fill=GridBagConstraints.CENTER;
      // Message and addon are split on newlines together, and blank or whitespace-only lines get
      // no label. For message "Hello\nWorld" and an empty addon this gives two labels, a Height of
      // 52 with the figures above, and AllMessage "HelloWorld".
      StringTokenizer token=new StringTokenizer(getMessage()+"\n"+getAddonMessage(),"\n");
      while (token.hasMoreTokens()) {
         if (!(msg=token.nextToken()).trim().equals("")) {
            Counter++;
            if (wide < fm.stringWidth(msg))
               wide=fm.stringWidth(msg);
            cons.gridx=0;
            cons.gridy=y++;
            label=new Label(msg);
            getWorkPanel().add(label, cons);
            Height+=fmhigh;
            Height+=cons.insets.top+cons.insets.bottom;
            AllMessage.append(msg);
         }
      }
      // Width of the widest laid-out line in pixels, measured with the dialog font.
      return wide;
   };

   public void setPosition(int pos) {
      Dimension dn;
      Position=pos;
      // Uses the current size, so it must follow setSize; show calls it after setScreenAdjustment.
      // Example: on a 1920 by 1080 screen a 400 by 152 dialog at CENTER goes to (760, 464).
      dn=Toolkit.getDefaultToolkit().getScreenSize();
      switch (pos) {
			case LEFT:
				this.setLocation(0,(int)(dn.height - this.getSize().height) / 2);
				break;
			case RIGHT:
				this.setLocation(dn.width - this.getSize().width,(int)(dn.height - this.getSize().height) / 2);
				break;
			case CENTER:
				this.setLocation((int)(dn.width - this.getSize().width) / 2,(int)(dn.height - this.getSize().height) / 2);
				break;
			case TOP_LEFT:
				this.setLocation(0,0);
				break;
			case TOP_CENTER:
				this.setLocation((int)(dn.width - this.getSize().width) / 2,0);
				break;
			case TOP_RIGHT:
				this.setLocation(dn.width - this.getSize().width,0);
				break;
			case BOTTOM_LEFT:
				this.setLocation(0,dn.height - this.getSize().height);
				break;
			case BOTTOM_CENTER:
				this.setLocation((int)(dn.width - this.getSize().width) / 2,dn.height - this.getSize().height);
				break;
			case BOTTOM_RIGHT:
				this.setLocation(dn.width - this.getSize().width,dn.height - this.getSize().height);
      }
   };
   /**
    * Replaces each ReplacingCode in the message, then in the addon message, by the next argument.
    */
   private void setReplaceMessage() {
	   StringBuffer collect = null;
	   int index = 0;
	   boolean outofindex = false;
	   String msg = null;
	   StringTokenizer token = null;
	   
	   // Without arguments the message and addon are left as they are.
	   if (getArguments() == null || getArguments().length <= 0) {
		   return;
	   }
      collect=new StringBuffer("");
      index=0;
      outofindex=false;
      // With returnDelims true each "#" comes back as its own token, even when two are adjacent.
      // For message "Copy # to #" and arguments {"a","b"} this yields "Copy a to b"; the index
      // carries on into the addon text, so a "#" there takes the third argument.
      token=new StringTokenizer(getMessage(),ReplacingCode,true);
      while (token.hasMoreTokens()) {
         if ((msg=token.nextToken()).equals(ReplacingCode))
            if (index < getArguments().length)
               collect.append(getArguments()[index++]);
            else
               outofindex=true;
         else
            collect.append(msg);
      }
      // The substituted text replaces the message, so a later layout finds no markers left unless
      // an argument itself contains one.
      setMessage(collect.toString());
      // When the message has more markers than arguments, the extra markers are dropped and the
      // addon text is not processed at all.
      if (!outofindex) {
         collect=new StringBuffer("");
         token=new StringTokenizer(getAddonMessage(),ReplacingCode,true);
         while (token.hasMoreTokens()) {
            // In the addon, a marker with no argument left is dropped.
            if ((msg=token.nextToken()).equals(ReplacingCode)) {
               if (index < getArguments().length)
                collect.append(getArguments()[index++]);
            } else
               collect.append(msg);
         }
      setAddonMessage(collect.toString());
      }
   };

   private void setResult(int result) {
      Result=result;
   };
   /**
    * Sizes the dialog to fit the buttons, message lines and title.
    */
   private void setScreenAdjustment() {
	   Font font = null;
	   String title;
	   int w;
	   int h;
	   int wide = 0;
      
      title=getTitle();
      w=ButtonWide;
      // setOverallMessage runs before Height is read, so the height matches the labels just built.
      wide=setOverallMessage();
      if (w < wide)
         w=wide;
      font=getFont();
      if (font == null)
         font=new Font("Dialog",0,12);
      FontMetrics fm=getFontMetrics(font);
      h=Height;
      if (w < fm.stringWidth(title))
         w=fm.stringWidth(title);
      w+=fm.charWidth('W')*2;
      h+=100;
      if (w < SCREENWIDTH)
         w=SCREENWIDTH;
      if (h < SCREENHEIGHT)
         h=SCREENHEIGHT;
      setSize(w,h);
   };

   public void setTitle(String title) {
      if (title == null)
         return;
      super.setTitle(title);
   };

   public void show() {
      // Result is cleared first so a close without a button press returns MRUNKNOWN.
      setResult(MRUNKNOWN);
      Font   oldfont=getFont();
      String fontname="Dialog";
      int fontstyle=Font.PLAIN;
      int fontsize=12;
      // Keeps the family, style and size of the dialog font; alert mode forces bold and red text
      // in the work panel.
      if (oldfont != null) {
         if (oldfont.getFamily() != null)
            fontname=oldfont.getFamily();
         fontstyle=oldfont.getStyle();
         fontsize=oldfont.getSize();
      } // end of if ()
      if (getAlert()) {
         fontstyle=Font.BOLD;
         getWorkPanel().setForeground(Color.red);
      } else {
         getWorkPanel().setForeground(Color.black);
      } // end of if-else
      Font newfont=new Font(fontname, fontstyle, fontsize);
      getWorkPanel().setFont(newfont);
      // Sizing must come before setPosition, which places the window using the new size.
      setScreenAdjustment();
      setPosition(getPosition());
      setModal(isModal());
      connEtoW1(null);
      // The timer fires once and disposes only if the dialog is still visible; dispose stops it
      // when a button closes the dialog first.
      if (isAutoHide()) {
         timer=new javax.swing.Timer(TimeOut, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if (isVisible())
                  doDispose();
            }
         });
         timer.setRepeats(false);
         timer.start();
      }
      // For a modal dialog this call blocks until dispose, so showDialog reads the result
      // afterwards.
      super.show(); 
   };

   public int showConfirmDialog(String message, String title) {
      // Shows Yes and No with the current addon text and returns MRYES, MRNO or MRUNKNOWN.
      int[] btn={MRYES,MRNO};
      return showDialog(message,title,getAddonMessage(),btn);
   };

   public int showDialog() {
      // Reuses the message, title, addon, arguments and buttons left by setters or a previous
      // call, unless dispose has since reset them.
      return showDialog(getMessage(),getTitle(),getAddonMessage(),getButton());
   };

   public int showDialog(String[] message) {
      return showDialog(message,getButton());
   };
   /**
    * message holds the message, title, addon message and arguments in that order.
    */
   public int showDialog(String[] message, int[] btn) {
	   // An empty array still shows a dialog with an empty message, and an array of three or fewer
	   // entries keeps the earlier arguments.
	   String msg="";
	   int sz;
	   
      sz=message.length;
      if (sz > 0) {
         msg=message[0];
         if (sz > 1)
            setTitle(message[1]);
         if (sz > 2)
            setAddonMessage(message[2]);
         if (sz > 3) {
            Arguments=new String[sz-3];
            for (int i=3; i < sz; i++)
               Arguments[i-3]=message[i];
         } // end of if ()
      } // end of if ()
      return showDialog(msg,getTitle(),getAddonMessage(),btn);
   };

   public int showDialog(String msg) {
      // The string may carry title, addon and arguments after "~" separators, as split by
      // rollerMessage.
      rollerMessage(msg);
      return showDialog(getMessage(),getTitle(),getAddonMessage(),getButton());
   };

   public int showDialog(String msg, int[] btn) {
      rollerMessage(msg);
      return showDialog(getMessage(),getTitle(),getAddonMessage(),btn);
   };

   public int showDialog(String msg, String[] arguments) {
      // Uses the current title, addon and buttons with the given arguments.
      return showDialog(msg,getTitle(),getAddonMessage(),arguments,getButton());
   };

   public int showDialog(String msg, String title, int[] btn) {
      return showDialog(msg,title,getAddonMessage(),btn);
   };

   public int showDialog(String msg, String title, String addon) {
      // This overload always shows a single OK button.
      int[] btn={MROK};
      return showDialog(msg,title,addon,btn);
   };

   public int showDialog(String msg, String title, String addon, int[] btn) {
      return showDialog(msg,title,addon,getArguments(),btn);
   };

   public int showDialog(String msg, String title, String addon, String[] arguments, int[] btn) {
      // Arguments are replaced even by null.
      setArguments(arguments);
      // A null msg returns the last result without showing anything.
      if (msg == null)
         return getResult();
      setMessage(msg);
      // Null title or addon keep their current values, since those setters ignore null.
      setAddonMessage(addon);
      setTitle(title);
      setButton(btn);
      show();
      return getResult();
   };
   /**
    * Replaces the first occurrence of fromstr in s by tostr.
    */
   private String substitute(String s, String fromstr, String tostr) {
	   String str;
	   int idxstr=0;
	   int lenstr=0;
	   String befstr="";
	   String aftstr="";
      
      // Example: substitute("a#b#c", "#", "x") returns "axb#c"; if fromstr does not occur, s comes
      // back unchanged.
      idxstr=s.indexOf(fromstr);
      lenstr=s.length();
      if (idxstr == -1)
         return s;
      try {
         befstr=s.substring(0,idxstr);
         aftstr=s.substring(idxstr+fromstr.length(),lenstr);
      } catch(Exception e){};
      str=befstr+tostr+aftstr;
      return str;
   };

   private void yesBtn_ActionPerformed(ActionEvent actionEvent) {
		setResult(1);
		doDispose();
   }
}
