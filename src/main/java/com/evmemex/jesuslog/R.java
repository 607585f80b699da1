package com.evmemex.jesuslog;

public final class R {
  private R() {}

  public static final class color {
    public static int activityBackground=0x7f06001b;
    public static int colorPrimary=0x7f060033;
    public static int iconBackground=0x7f06006f;
    public static int splashscreen_background=0x7f0603b9;
    private color() {}
  }

  public static final class drawable {
    public static int assets_brand_googledrive=0x7f080077;
    public static int assets_brand_jlog=0x7f080078;
    public static int assets_collection_detail_abandonedboat=0x7f080079;
    public static int assets_collection_detail_abandonedpurse=0x7f08007a;
    public static int assets_collection_detail_alabasterjar=0x7f08007b;
    public static int assets_collection_detail_bartimaeuscloak=0x7f08007c;
    public static int assets_collection_detail_basintowel=0x7f08007d;
    public static int assets_collection_detail_boatcushion=0x7f08007e;
    public static int assets_collection_detail_breadwine=0x7f08007f;
    public static int assets_collection_detail_broiledfish=0x7f080080;
    public static int assets_collection_detail_brokenchains=0x7f080081;
    public static int assets_collection_detail_caesardenarius=0x7f080082;
    public static int assets_collection_detail_canajar=0x7f080083;
    public static int assets_collection_detail_charcoalfire=0x7f080084;
    public static int assets_collection_detail_cordwhip=0x7f080085;
    public static int assets_collection_detail_crossinscription=0x7f080086;
    public static int assets_collection_detail_fishcoin=0x7f080087;
    public static int assets_collection_detail_garmentfringe=0x7f080088;
    public static int assets_collection_detail_grainheads=0x7f080089;
    public static int assets_collection_detail_headcloth=0x7f08008a;
    public static int assets_collection_detail_healingmat=0x7f08008b;
    public static int assets_collection_detail_hiddentreasure=0x7f08008c;
    public static int assets_collection_detail_isaiahscroll=0x7f08008d;
    public static int assets_collection_detail_johnbelt=0x7f08008e;
    public static int assets_collection_detail_lamp=0x7f08008f;
    public static int assets_collection_detail_lampsoil=0x7f080090;
    public static int assets_collection_detail_lazaruswrappings=0x7f080091;
    public static int assets_collection_detail_leaven=0x7f080092;
    public static int assets_collection_detail_linen=0x7f080093;
    public static int assets_collection_detail_loavesfish=0x7f080094;
    public static int assets_collection_detail_lostdrachma=0x7f080095;
    public static int assets_collection_detail_magigifts=0x7f080096;
    public static int assets_collection_detail_millstone=0x7f080097;
    public static int assets_collection_detail_mustardseed=0x7f080098;
    public static int assets_collection_detail_myrrhaloes=0x7f080099;
    public static int assets_collection_detail_needle=0x7f08009a;
    public static int assets_collection_detail_newwineskin=0x7f08009b;
    public static int assets_collection_detail_oilwine=0x7f08009c;
    public static int assets_collection_detail_onedenarius=0x7f08009d;
    public static int assets_collection_detail_palmbranch=0x7f08009e;
    public static int assets_collection_detail_pearl=0x7f08009f;
    public static int assets_collection_detail_peternet=0x7f0800a0;
    public static int assets_collection_detail_petersword=0x7f0800a1;
    public static int assets_collection_detail_phylactery=0x7f0800a2;
    public static int assets_collection_detail_platter=0x7f0800a3;
    public static int assets_collection_detail_prodigalring=0x7f0800a4;
    public static int assets_collection_detail_samaritanjar=0x7f0800a5;
    public static int assets_collection_detail_sevenbaskets=0x7f0800a6;
    public static int assets_collection_detail_siloamclay=0x7f0800a7;
    public static int assets_collection_detail_spices=0x7f0800a8;
    public static int assets_collection_detail_sponge=0x7f0800a9;
    public static int assets_collection_detail_swaddlingcloth=0x7f0800aa;
    public static int assets_collection_detail_sycamoretree=0x7f0800ab;
    public static int assets_collection_detail_templecurtain=0x7f0800ac;
    public static int assets_collection_detail_tentalents=0x7f0800ad;
    public static int assets_collection_detail_thirtysilver=0x7f0800ae;
    public static int assets_collection_detail_thorncrown=0x7f0800af;
    public static int assets_collection_detail_twocoins=0x7f0800b0;
    public static int assets_collection_detail_untornnet=0x7f0800b1;
    public static int assets_collection_detail_vinebranch=0x7f0800b2;
    public static int assets_collection_detail_weddingrobe=0x7f0800b3;
    public static int assets_collection_detail_wildernessstone=0x7f0800b4;
    public static int assets_collection_detail_yoke=0x7f0800b5;
    public static int assets_collection_thumb_abandonedboat=0x7f0800b6;
    public static int assets_collection_thumb_abandonedpurse=0x7f0800b7;
    public static int assets_collection_thumb_alabasterjar=0x7f0800b8;
    public static int assets_collection_thumb_bartimaeuscloak=0x7f0800b9;
    public static int assets_collection_thumb_basintowel=0x7f0800ba;
    public static int assets_collection_thumb_boatcushion=0x7f0800bb;
    public static int assets_collection_thumb_breadwine=0x7f0800bc;
    public static int assets_collection_thumb_broiledfish=0x7f0800bd;
    public static int assets_collection_thumb_brokenchains=0x7f0800be;
    public static int assets_collection_thumb_caesardenarius=0x7f0800bf;
    public static int assets_collection_thumb_canajar=0x7f0800c0;
    public static int assets_collection_thumb_charcoalfire=0x7f0800c1;
    public static int assets_collection_thumb_cordwhip=0x7f0800c2;
    public static int assets_collection_thumb_crossinscription=0x7f0800c3;
    public static int assets_collection_thumb_fishcoin=0x7f0800c4;
    public static int assets_collection_thumb_garmentfringe=0x7f0800c5;
    public static int assets_collection_thumb_grainheads=0x7f0800c6;
    public static int assets_collection_thumb_headcloth=0x7f0800c7;
    public static int assets_collection_thumb_healingmat=0x7f0800c8;
    public static int assets_collection_thumb_hiddentreasure=0x7f0800c9;
    public static int assets_collection_thumb_isaiahscroll=0x7f0800ca;
    public static int assets_collection_thumb_johnbelt=0x7f0800cb;
    public static int assets_collection_thumb_lamp=0x7f0800cc;
    public static int assets_collection_thumb_lampsoil=0x7f0800cd;
    public static int assets_collection_thumb_lazaruswrappings=0x7f0800ce;
    public static int assets_collection_thumb_leaven=0x7f0800cf;
    public static int assets_collection_thumb_linen=0x7f0800d0;
    public static int assets_collection_thumb_loavesfish=0x7f0800d1;
    public static int assets_collection_thumb_lostdrachma=0x7f0800d2;
    public static int assets_collection_thumb_magigifts=0x7f0800d3;
    public static int assets_collection_thumb_millstone=0x7f0800d4;
    public static int assets_collection_thumb_mustardseed=0x7f0800d5;
    public static int assets_collection_thumb_myrrhaloes=0x7f0800d6;
    public static int assets_collection_thumb_needle=0x7f0800d7;
    public static int assets_collection_thumb_newwineskin=0x7f0800d8;
    public static int assets_collection_thumb_oilwine=0x7f0800d9;
    public static int assets_collection_thumb_onedenarius=0x7f0800da;
    public static int assets_collection_thumb_palmbranch=0x7f0800db;
    public static int assets_collection_thumb_pearl=0x7f0800dc;
    public static int assets_collection_thumb_peternet=0x7f0800dd;
    public static int assets_collection_thumb_petersword=0x7f0800de;
    public static int assets_collection_thumb_phylactery=0x7f0800df;
    public static int assets_collection_thumb_platter=0x7f0800e0;
    public static int assets_collection_thumb_prodigalring=0x7f0800e1;
    public static int assets_collection_thumb_samaritanjar=0x7f0800e2;
    public static int assets_collection_thumb_sevenbaskets=0x7f0800e3;
    public static int assets_collection_thumb_siloamclay=0x7f0800e4;
    public static int assets_collection_thumb_spices=0x7f0800e5;
    public static int assets_collection_thumb_sponge=0x7f0800e6;
    public static int assets_collection_thumb_swaddlingcloth=0x7f0800e7;
    public static int assets_collection_thumb_sycamoretree=0x7f0800e8;
    public static int assets_collection_thumb_templecurtain=0x7f0800e9;
    public static int assets_collection_thumb_tentalents=0x7f0800ea;
    public static int assets_collection_thumb_thirtysilver=0x7f0800eb;
    public static int assets_collection_thumb_thorncrown=0x7f0800ec;
    public static int assets_collection_thumb_twocoins=0x7f0800ed;
    public static int assets_collection_thumb_untornnet=0x7f0800ee;
    public static int assets_collection_thumb_vinebranch=0x7f0800ef;
    public static int assets_collection_thumb_weddingrobe=0x7f0800f0;
    public static int assets_collection_thumb_wildernessstone=0x7f0800f1;
    public static int assets_collection_thumb_yoke=0x7f0800f2;
    public static int ic_launcher_background=0x7f080126;
    public static int node_modules_exporouter_assets_arrow_down=0x7f08016e;
    public static int node_modules_exporouter_assets_arrow_right=0x7f08016f;
    public static int node_modules_exporouter_assets_checkmark=0x7f080170;
    public static int node_modules_exporouter_assets_error=0x7f080171;
    public static int node_modules_exporouter_assets_file=0x7f080172;
    public static int node_modules_exporouter_assets_forward=0x7f080173;
    public static int node_modules_exporouter_assets_pkg=0x7f080174;
    public static int node_modules_exporouter_assets_reactnavigation_elements_backicon=0x7f080175;
    public static int node_modules_exporouter_assets_reactnavigation_elements_backiconmask=0x7f080176;
    public static int node_modules_exporouter_assets_reactnavigation_elements_clearicon=0x7f080177;
    public static int node_modules_exporouter_assets_reactnavigation_elements_closeicon=0x7f080178;
    public static int node_modules_exporouter_assets_reactnavigation_elements_searchicon=0x7f080179;
    public static int node_modules_exporouter_assets_sitemap=0x7f08017a;
    public static int node_modules_exporouter_assets_unmatched=0x7f08017b;
    public static int rn_edit_text_material=0x7f08018d;
    public static int splashscreen_logo=0x7f08018f;
    private drawable() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port=0x7f0a0047;
    private integer() {}
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0e0000;
    public static int ic_launcher_foreground=0x7f0e0001;
    private mipmap() {}
  }

  public static final class raw {
    public static int assets_fonts_maruburiotregular=0x7f100000;
    public static int assets_fonts_maruburiotsemibold=0x7f100001;
    public static int assets_fonts_pretendardmedium=0x7f100002;
    public static int assets_fonts_pretendardregular=0x7f100003;
    public static int assets_fonts_pretendardsemibold=0x7f100004;
    public static int keep=0x7f100005;
    private raw() {}
  }

  public static final class string {
    public static int app_name=0x7f11001f;
    public static int expo_system_ui_user_interface_style=0x7f110072;
    public static int react_native_dev_server_ip=0x7f110149;
    private string() {}
  }

  public static final class style {
    public static int AppTheme=0x7f12000d;
    public static int Theme_App_SplashScreen=0x7f12025e;
    private style() {}
  }
}
