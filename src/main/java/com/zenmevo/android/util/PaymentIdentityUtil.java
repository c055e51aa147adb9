/*
 * Resolves a drawable resource id for a payment identity: the brand's icon is preferred and the
 * payment type's icon is the fallback. -1 means neither resolves, which includes a null identity.
 */
package com.zenmevo.android.util;

import com.zenmevo.android.paymentmethods.IPaymentMethodBrand;
import com.zenmevo.android.paymentmethods.PaymentMethodBrands;
import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.servercommunication.models.PaymentIdentity;

public class PaymentIdentityUtil
{
   public static IPaymentMethodBrand getBrand(PaymentIdentity paymentIdentity)
   {
      return paymentIdentity != null ? PaymentMethodBrands.findBrandByName(paymentIdentity.getBrand()) : null;
   }

   public static int getBrandIconResId(PaymentIdentity paymentIdentity)
   {
      IPaymentMethodBrand brand = getBrand(paymentIdentity);

      return brand != null ? brand.getIconResId() : -1;
   }

   public static int getPaymentTypeIconResId(PaymentIdentity paymentIdentity)
   {
      if(paymentIdentity != null)
      {
         PaymentMethods lookup = PaymentMethods.findByCode(paymentIdentity.getPaymentType());

         if(lookup != null)
         {
            return lookup.getIconResId();
         }
      }

      return -1;
   }

   public static int getIconResId(PaymentIdentity paymentIdentity)
   {
      int brandIconResId = getBrandIconResId(paymentIdentity);

      // For example, an identity whose brand name is unknown but whose payment type code is found
      // gets the type icon.
      return brandIconResId == -1 ? getPaymentTypeIconResId(paymentIdentity) : brandIconResId;
   }
}
