package norvolin.customformulas;

/* Automatically generated file. DO NOT MODIFY */
public final class R {
    private R() {}

    public static final class dimen {
        public static final int activity_horizontal_margin=2131034187;
        public static final int activity_vertical_margin=2131034188;

        private dimen() {}
    }
    public static final class drawable {
        public static final int blue_round_button=2131099732;
        public static final int calculator_button=2131099733;
        public static final int calculator_clear_button=2131099734;
        public static final int calculator_dialog_background=2131099735;
        public static final int calculator_display_background=2131099736;
        public static final int calculator_inv_button=2131099737;
        public static final int calculator_operator_button=2131099738;
        public static final int down_arrow=2131099739;
        public static final int edit_text_background=2131099740;
        public static final int green_round_button=2131099741;
        public static final int grey_round_button=2131099742;
        public static final int ic_calculator=2131099743;
        public static final int ic_calculator_old=2131099744;
        public static final int ic_dms_white=2131099745;
        public static final int ic_edit=2131099746;
        public static final int ic_launcher=2131099747;
        public static final int ic_menu_button=2131099748;
        public static final int ic_percent=2131099749;
        public static final int ic_pwrof=2131099750;
        public static final int ic_range=2131099751;
        public static final int ic_sigma=2131099752;
        public static final int ic_sqrt=2131099753;
        public static final int ic_squared=2131099754;
        public static final int ic_store_button=2131099755;
        public static final int ic_tick_box=2131099756;
        public static final int ic_warning=2131099757;
        public static final int round_button=2131099770;
        public static final int round_button_no_border=2131099771;
        public static final int round_spinner=2131099772;
        public static final int round_text_edit=2131099773;
        public static final int select=2131099774;

        private drawable() {}
    }
    public static final class id {
        public static final int InnerRelativeLayout=2131165187;
        public static final int ScrollView=2131165191;
        public static final int VerticalLinearLayout=2131165192;
        public static final int action_about=2131165193;
        public static final int action_calc=2131165201;
        public static final int action_clear=2131165202;
        public static final int action_delete_all=2131165205;
        public static final int action_edit_constants=2131165207;
        public static final int action_export_all=2131165208;
        public static final int action_expression_help=2131165209;
        public static final int action_forum=2131165210;
        public static final int action_help=2131165211;
        public static final int action_linear_solver=2131165213;
        public static final int action_prefs=2131165219;
        public static final int action_save=2131165220;
        public static final int action_save_and_open=2131165221;
        public static final int action_settings=2131165222;
        public static final int activityListItems=2131165225;
        public static final int buttonAdd=2131165236;
        public static final int buttonAddConstant=2131165237;
        public static final int buttonAddFormula=2131165238;
        public static final int buttonAddList=2131165239;
        public static final int buttonAddVariable=2131165240;
        public static final int buttonClear=2131165241;
        public static final int buttonCos=2131165242;
        public static final int buttonDMS=2131165243;
        public static final int buttonDivide=2131165244;
        public static final int buttonDot=2131165245;
        public static final int buttonEditCategories=2131165246;
        public static final int buttonEditFormulaGroups=2131165247;
        public static final int buttonEight=2131165248;
        public static final int buttonEquals=2131165249;
        public static final int buttonFactorial=2131165250;
        public static final int buttonFive=2131165251;
        public static final int buttonFour=2131165252;
        public static final int buttonGo=2131165253;
        public static final int buttonInv=2131165254;
        public static final int buttonLn=2131165255;
        public static final int buttonLog=2131165256;
        public static final int buttonMR=2131165257;
        public static final int buttonMS=2131165258;
        public static final int buttonMemoryPlus=2131165259;
        public static final int buttonMenu=2131165260;
        public static final int buttonMinus=2131165261;
        public static final int buttonNine=2131165262;
        public static final int buttonOne=2131165263;
        public static final int buttonOneOverX=2131165264;
        public static final int buttonPercent=2131165266;
        public static final int buttonPi=2131165267;
        public static final int buttonPlus=2131165268;
        public static final int buttonPlusMinus=2131165269;
        public static final int buttonPwrOf=2131165270;
        public static final int buttonSelectAll=2131165271;
        public static final int buttonSeven=2131165272;
        public static final int buttonSin=2131165273;
        public static final int buttonSix=2131165274;
        public static final int buttonSolve=2131165275;
        public static final int buttonSqrt=2131165276;
        public static final int buttonSquared=2131165277;
        public static final int buttonTan=2131165278;
        public static final int buttonThree=2131165279;
        public static final int buttonTimes=2131165280;
        public static final int buttonTwo=2131165281;
        public static final int buttonZero=2131165282;
        public static final int buttons=2131165283;
        public static final int checkBoxAllowScientific=2131165288;
        public static final int checkBoxDarkMode=2131165289;
        public static final int checkBoxFocusOnFirstInput=2131165290;
        public static final int checkBoxForceDot=2131165291;
        public static final int checkBoxRememberPreviousValues=2131165292;
        public static final int checkBoxRemoveThousandsSeparators=2131165293;
        public static final int checkBoxSelectAllOnFocus=2131165294;
        public static final int checkBoxShowCalcForAllVars=2131165295;
        public static final int checkBoxShowDescriptionOnComputePage=2131165296;
        public static final int checkBoxShowDescriptionOnMainPage=2131165297;
        public static final int checkBoxShowFormulasOnMainPage=2131165298;
        public static final int checkBoxShowRangeButtonsForAllVars=2131165299;
        public static final int checkBoxSortCategories=2131165300;
        public static final int checkBoxSortFormulaGroups=2131165301;
        public static final int checkBoxTreatEmptyValuesAsZeros=2131165302;
        public static final int checkBoxUseHapticFeedback=2131165303;
        public static final int editDefaultValue=2131165318;
        public static final int editDescription=2131165319;
        public static final int editDisplay=2131165320;
        public static final int editOrder=2131165321;
        public static final int editPrecision=2131165322;
        public static final int editTextDeg=2131165323;
        public static final int editTextDescription=2131165324;
        public static final int editTextEndValue=2131165325;
        public static final int editTextMinDec=2131165326;
        public static final int editTextMinInt=2131165327;
        public static final int editTextName=2131165328;
        public static final int editTextSec=2131165329;
        public static final int editTextStartValue=2131165330;
        public static final int editTextStep=2131165331;
        public static final int linearLayout0a=2131165355;
        public static final int linearLayout0b=2131165356;
        public static final int linearLayout1=2131165357;
        public static final int linearLayout1b=2131165358;
        public static final int linearLayout2=2131165359;
        public static final int radioButtonDM=2131165378;
        public static final int radioButtonDMS=2131165379;
        public static final int scrollView=2131165386;
        public static final int spinnerCategory=2131165403;
        public static final int spinnerFormulaGroup=2131165404;
        public static final int spinnerMember=2131165405;
        public static final int spinnerType=2131165406;
        public static final int tableLayout1=2131165418;
        public static final int tableLayout2=2131165419;
        public static final int textDataType=2131165425;
        public static final int textDefaultValue=2131165426;
        public static final int textDescription=2131165427;
        public static final int textOrder=2131165428;
        public static final int textPrecision=2131165429;
        public static final int textViewCategory=2131165432;
        public static final int textViewCompute=2131165433;
        public static final int textViewDeg=2131165434;
        public static final int textViewEndValue=2131165435;
        public static final int textViewFormulaGroup=2131165436;
        public static final int textViewGeneral=2131165437;
        public static final int textViewHeading=2131165438;
        public static final int textViewInfoText=2131165439;
        public static final int textViewMain=2131165440;
        public static final int textViewMember=2131165441;
        public static final int textViewMinDec=2131165442;
        public static final int textViewMinInt=2131165443;
        public static final int textViewSec=2131165444;
        public static final int textViewStartValue=2131165445;
        public static final int textViewStep=2131165446;

        private id() {}
    }
    public static final class layout {
        public static final int activity_compute=2131296284;
        public static final int activity_download=2131296285;
        public static final int activity_edit_constants=2131296286;
        public static final int activity_expression_help=2131296287;
        public static final int activity_file_list=2131296288;
        public static final int activity_formulas=2131296289;
        public static final int activity_linear_solver=2131296290;
        public static final int activity_main=2131296291;
        public static final int activity_prefs=2131296292;
        public static final int activity_variables=2131296293;
        public static final int add_list_item=2131296294;
        public static final int calculator_layout=2131296295;
        public static final int edit_variable_layout=2131296296;
        public static final int enter_description_layout=2131296297;
        public static final int enter_dms=2131296298;
        public static final int enter_name_description_layout=2131296299;
        public static final int enter_name_layout=2131296300;
        public static final int enter_number_layout=2131296301;
        public static final int enter_range_layout=2131296302;

        private layout() {}
    }
    public static final class menu {
        public static final int compute=2131361792;
        public static final int expression_help=2131361793;
        public static final int formulas=2131361794;
        public static final int main=2131361795;
        public static final int prefs=2131361796;
        public static final int variables=2131361797;

        private menu() {}
    }
    public static final class string {
        public static final int action_settings=2131427367;
        public static final int app_name=2131427368;
        public static final int banner_ad_unit_id=2131427369;
        public static final int title_activity_compute=2131427372;
        public static final int title_activity_download=2131427373;
        public static final int title_activity_edit_constants=2131427374;
        public static final int title_activity_expression_help=2131427375;
        public static final int title_activity_formulas=2131427376;
        public static final int title_activity_linear_solver=2131427377;
        public static final int title_activity_prefs=2131427378;
        public static final int title_activity_variables=2131427379;

        private string() {}
    }
    public static final class style {
        public static final int AppActionBar=2131492869;
        public static final int AppBaseTheme=2131492870;
        public static final int AppTheme=2131492871;
        public static final int Theme_Transparent=2131493131;

        private style() {}
    }
    public static final class xml {
        public static final int provider_paths=2131623936;

        private xml() {}
    }
}
