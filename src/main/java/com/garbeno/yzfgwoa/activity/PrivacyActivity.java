package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;

/**
 * Shows a fixed privacy policy text on a screen with no title bar and closes itself when its back
 * button is tapped. Each instance registers itself with ExitApplication in onCreate.
 */
public class PrivacyActivity extends Activity{
    /**
     * Back button from the inflated layout; it is assigned and given its listener in
     * findViewById().
     */
    private ImageButton back_btn;

    /**
     * Text view that receives the hard-coded policy text once, during findViewById().
     */
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this call has to stay
        // ahead of setContentView; Android throws an AndroidRuntimeException if the order is
        // reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 把activity放到application栈中管理
        ExitApplication.getInstance().addActivity(this);
        // Inflates the layout that holds back_btn and content; the lookups in findViewById()
        // depend on this step and would find no views if run before it.
        setContentView(R.layout.activity_login_privacy);
        // Calls the no-argument helper below, not Activity.findViewById(int), to look up the views
        // and set up their behavior.
        findViewById();
    }
    /**
     * The no-argument signature only overloads the framework's findViewById(int), so the calls
     * inside still resolve to the framework lookup. It is safe to call only after setContentView.
     */
    protected void findViewById(){
        back_btn=(ImageButton)findViewById(R.id.back_btn);
        // The click listener holds an implicit reference to this activity, which is released when
        // the activity is destroyed.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing sets no result, so the screen that launched this one simply resumes.
                finish();
            }
        });

        content=(TextView)findViewById(R.id.content);
        // The whole policy is a single concatenated literal, where "\n" separates the sections and
        // leading spaces indent the first paragraph; it is set once and never changed afterwards.
        content.setText("       示例应用尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，示例应用会按照本隐私权政策的规定使用和披露您的个人信息。但示例应用将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，示例应用不会将这些信息对外披露或向第三方提供。示例应用会不时更新本隐私权政策。 您在同意示例应用服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于示例应用服务使用协议不可分割的一部分。 \n" +
                "\n" +
                "1. 适用范围 \n" +
                "a) 在您使用示例应用网络服务，或访问示例应用平台网页时，示例应用自动接收并记录的您的浏览器和计算机上的信息，包括但不限于您的IP地址、浏览器的类型、使用的语言、访问日期和时间、软硬件特征信息及您需求的网页记录等数据； \n" +
                "b) 示例应用通过合法途径从商业伙伴处取得的用户个人数据。 \n" +
                "\n" +
                "您了解并同意，以下信息不适用本隐私权政策： \n" +
                "a) 您在使用示例应用平台提供的搜索服务时输入的关键字信息； \n" +
                "b) 示例应用收集到的您在示例应用发布的有关信息数据，包括但不限于参与活动、成交信息及评价详情； \n" +
                "c) 违反法律规定或违反示例应用规则行为及示例应用已对您采取的措施。 \n" +
                "\n" +
                "2. 信息使用 \n" +
                "a) 示例应用不会向任何无关第三方提供、出售、出租、分享或交易您的个人信息，除非事先得到您的许可，或该第三方和示例应用（含示例应用关联公司）单独或共同为您提供服务，且在该服务结束后，其将被禁止访问包括其以前能够访问的所有这些资料。 \n" +
                "b) 示例应用亦不允许任何第三方以任何手段收集、编辑、出售或者无偿传播您的个人信息。任何示例应用平台用户如从事上述活动，一经发现，示例应用有权立即终止与该用户的服务协议。 \n" +
                "c) 为服务用户的目的，示例应用可能通过使用您的个人信息，向您提供您感兴趣的信息，包括但不限于向您发出产品和服务信息，或者与示例应用合作伙伴共享信息以便他们向您发送有关其产品和服务的信息（后者需要您的事先同意）。 \n" +
                "\n" +
                "3. 信息披露 \n" +
                "在如下情况下，示例应用将依据您的个人意愿或法律的规定全部或部分的披露您的个人信息： \n" +
                "a) 经您事先同意，向第三方披露； \n" +
                "b) 为提供您所要求的产品和服务，而必须和第三方分享您的个人信息； \n" +
                "c) 根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；\n" +
                "d) 如您出现违反中国有关法律、法规或者示例应用服务协议或相关规则的情况，需要向第三方披露；\n" +
                "e) 如您是适格的知识产权投诉人并已提起投诉，应被投诉人要求，向被投诉人披露，以便双方处理可能的权利纠纷；\n" +
                "f) 在示例应用平台上创建的某一交易中，如交易任何一方履行或部分履行了交易义务并提出信息披露请求的，示例应用有权决定向该用户提供其交易对方的联络方式等必要信息，以促成交易的完成或纠纷的解决。\n" +
                "g) 其它示例应用根据法律、法规或者网站政策认为合适的披露。\n" +
                "\n" +
                "4. 信息存储和交换\n" +
                "示例应用收集的有关您的信息和资料将保存在示例应用及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或示例应用收集信息和资料所在地的境外并在境外被访问、存储和展示。\n" +
                "\n" +
                "5. Cookie的使用\n" +
                "a) 在您未拒绝接受cookies的情况下，示例应用会在您的计算机上设定或取用cookies\n" +
                "，以便您能登录或使用依赖于cookies的示例应用平台服务或功能。示例应用使用cookies可为您提供更加周到的个性化服务，包括推广服务。\n" +
                "b) 您有权选择接受或拒绝接受cookies。您可以通过修改浏览器设置的方式拒绝接受cookies。但如果您选择拒绝接受cookies，则您可能无法登录或使用依赖于cookies的示例应用网络服务或功能。\n" +
                "c) 通过示例应用所设cookies所取得的有关信息，将适用本政策。\n" +
                "\n" +
                "6. 信息安全\n" +
                "在使用示例应用网络服务进行网上交易时，您不可避免的要向交易对方或潜在的交易对方披露自己的个人信息，如联络方式或者邮政地址。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，尤其是示例应用用户名及密码发生泄露，请您立即联络示例应用客服，以便示例应用采取相应措施。");
    }
}
