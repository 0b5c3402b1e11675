// Stand-in for the XS2A wizard (com.fintecsystems:xs2awizard), which no registry serves here.
// Only the members the project calls; no bank form is rendered.
package com.fintecsystems.xs2awizard.components.theme.support;

import com.fintecsystems.xs2awizard.components.theme.styles.ButtonStyle;
import com.fintecsystems.xs2awizard.components.theme.styles.LogoVariation;
import com.fintecsystems.xs2awizard.components.theme.styles.PaddingMarginConfiguration;
import com.fintecsystems.xs2awizard.components.theme.styles.ParagraphStyle;

/**
 * Theme of the wizard form for non-compose hosts. The arguments are positional. The stand-in
 * draws no form, so it keeps none of them.
 */
public final class XS2ASupportTheme {
    public XS2ASupportTheme(SupportColor tintColor, SupportColor onTintColor, SupportFontFamily fontFamily,
                            SupportColor backgroundColor, SupportColor surfaceColor, SupportColor textColor,
                            SupportColor placeholderColor, LogoVariation logoVariation,
                            SupportColor loadingIndicatorBackgroundColor, SupportColor inputTextColor,
                            SupportColor inputBackgroundColor, SupportShape inputShape,
                            ButtonStyle submitButtonStyle, ButtonStyle abortButtonStyle, ButtonStyle backButtonStyle,
                            ButtonStyle restartButtonStyle, ButtonStyle redirectButtonStyle, SupportShape buttonShape,
                            ParagraphStyle errorParagraphStyle, ParagraphStyle infoParagraphStyle,
                            ParagraphStyle warningParagraphStyle, SupportShape paragraphShape,
                            PaddingMarginConfiguration paragraphMargin, PaddingMarginConfiguration paragraphPadding,
                            SupportColor webViewIconColor, SupportColor webViewBackgroundColor,
                            SupportColor webViewBorderColor, SupportColor webViewTextColor, SupportColor unselectedColor,
                            SupportColor disabledColor, SupportColor connectionStatusBannerBackgroundColor,
                            SupportColor connectionStatusBannerTextColor) {
    }
}
